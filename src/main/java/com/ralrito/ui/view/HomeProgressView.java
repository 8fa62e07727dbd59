/*
 * Draws the home screen's points summary: a ring showing progress toward the current level
 * threshold, the level name, the points total, the points still needed, the rank, and a store
 * button. The constructors inflate the layout, colour it from the shared ThemeManager and decide
 * once whether the store button is shown. The caller then runs applyProgressData to load stored
 * points and animate the ring and labels, setRankedPosition to fill in the rank, and
 * setStoreClickListener to wire the button.
 */
package com.ralrito.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Profile;
import com.ralrito.data.Retailer;
import com.ralrito.pref.PointsPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.util.ThemeManager;

import java.text.NumberFormat;
import java.util.Locale;

public class HomeProgressView extends FrameLayout {
    /**
     * Time in milliseconds for the ring to fill completely; partial fills get a proportional
     * share.
     */
    public static final int ANIMATION_DURATION = 2000;

    private Button store;
    private TextView labelPoints;
    private DonutProgress mainProgress;
    private TextView levelName;
    private TextView nextLevelPoints;
    private TextView balanceLabel;
    private TextView ranked;
    private TextView recentHeader;

    private Animation appearInAnimation;
    private Animation appearOutAnimation;
    private Animation appearInDelayedAnimation;
    private Animation appearOutDelayedAnimation;

    private ThemeManager themeManager;
    private SettingsPreferences settingsPreferences;

    public HomeProgressView(Context context) {
        super(context);
        init();
    }

    public HomeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here, so the child views exist before any public method can touch
     * them.
     */
    private void init() {
        themeManager = ThemeManager.getInstance();
        settingsPreferences = new SettingsPreferences(getContext());
        appearInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.appear_in);
        appearOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.appear_out);
        appearInDelayedAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.appear_in_delayed);
        appearOutDelayedAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.appear_out);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.i_home_progress, null);
        balanceLabel = (TextView) rootView.findViewById(R.id.tv_balance_label);
        recentHeader = (TextView) rootView.findViewById(R.id.tv_recent_header);
        mainProgress = (DonutProgress) rootView.findViewById(R.id.dp_level_progress);
        nextLevelPoints = (TextView) rootView.findViewById(R.id.tv_next_level_points);
        levelName = (TextView) rootView.findViewById(R.id.tv_level_name);
        labelPoints = (TextView) rootView.findViewById(R.id.tv_points);
        store = (Button) rootView.findViewById(R.id.b_store);
        ranked = (TextView) rootView.findViewById(R.id.tv_ranked);
        // The colouring must follow the findViewById calls, because it writes to those fields.
        applyTheme();

        // The store button stays visible only if applyTheme kept it and a retailer exists with a
        // non-empty pin and the theme has a non-empty endpoint.
        Retailer retailer = settingsPreferences.getRetailer();
        if (retailer == null || TextUtils.isEmpty(retailer.getAllGoPin())
            || TextUtils.isEmpty(themeManager.getAllGoEndpoint())) {
            store.setVisibility(GONE);
        }

        addView(rootView);
    }

    /**
     * Each call re-reads the points preferences and replaces both animation listeners, so repeated
     * calls restart the sequence without adding listeners.
     */
    public void applyProgressData() {
        PointsPreferences pointsPreferences = new PointsPreferences(getContext());
        int currentPoints = pointsPreferences.getCurrentPoints();

        boolean levelSwitched = pointsPreferences.isCurrentLevelSwitchedBeforeSync();

        levelName.setText(pointsPreferences.getCurrentLevelName());

        // A level switched before sync shows the progress ring as full
        int end = 1000;
        // Scaling by ten gives the ring finer steps; with a threshold of 500 and 200 points, max
        // is 5000 and end is 2000.
        int max = 1000;
        if (!levelSwitched) {
            max = pointsPreferences.getCurrentThreshold() * 10;
            end = currentPoints * 10;
        }

        labelPoints.setText(getContext().getString(R.string.home__points, currentPoints));

        // The ring is first set to its final value, and the animator below then replays it from
        // zero.
        mainProgress.setMax(max);
        mainProgress.setProgress(end);
        // After a level switch the remaining count is forced to 0 rather than computed from the
        // threshold.
        nextLevelPoints.setText(Html.fromHtml(getResources().getString(R.string.home__next_level,
            levelSwitched ? 0 : pointsPreferences.getCurrentThreshold() - currentPoints, pointsPreferences.getNextLevelName())));

        ValueAnimator animation = ValueAnimator.ofInt(0, end);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mainProgress.setProgress((int) animation.getAnimatedValue());
            }
        });
        animation.setInterpolator(new AccelerateInterpolator());
        // The duration is scaled by how full the ring ends: 2000 of 5000 gives 2000 × 0.4 = 800
        // ms, and a full ring takes the whole 2000 ms.
        animation.setDuration((int) (ANIMATION_DURATION * ((float) end / max)));
        animation.start();

        // Each label fades in and then fades out as soon as its fade-in ends.
        appearInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                levelName.startAnimation(appearOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        appearInDelayedAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                labelPoints.startAnimation(appearOutDelayedAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The level name and the points label start together, but the points label uses the
        // delayed fade-in.
        levelName.startAnimation(appearInAnimation);
        labelPoints.startAnimation(appearInDelayedAnimation);
    }

    public void setRankedPosition(int value) {
        // A fixed US locale always groups digits with commas, so 12345 shows as 12,345 whatever
        // the device locale.
        ranked.setText(Html.fromHtml(getContext().getString(R.string.home__rank, NumberFormat.getNumberInstance(Locale.US).format(value))));
    }

    public void setStoreClickListener(OnClickListener storeClickListener) {
        store.setOnClickListener(storeClickListener);
    }

    /**
     * The store arrow and the store text colour are applied only when the profile region matches
     * "ireland", ignoring case. Otherwise the view gets extra top padding and the store button is
     * hidden, whatever init later finds about the retailer.
     */
    private void applyTheme() {
        Profile profile = settingsPreferences.getProfile();
        if (profile != null && !TextUtils.isEmpty(profile.getRegion()) && "ireland".equalsIgnoreCase(profile.getRegion())) {
            Drawable arrow = getContext().getResources().getDrawable(R.drawable.ic_arrow_forward);
            if (arrow != null) {
                int width = getContext().getResources().getDimensionPixelOffset(R.dimen.store_arrow_width);
                int height = getContext().getResources().getDimensionPixelOffset(R.dimen.store_arrow_height);
                // MULTIPLY tints the arrow's pixels with the theme's secondary colour.
                arrow.setColorFilter(themeManager.getSecondaryColor(), PorterDuff.Mode.MULTIPLY);
                // Drawables given to setCompoundDrawables need explicit bounds, so the arrow is
                // sized from the two dimension resources.
                arrow.setBounds(0, 0, width, height);
                store.setCompoundDrawables(null, null, arrow, null);
            }
            store.setTextColor(themeManager.getTextColor());
        } else {
            int paddingTop = getResources().getDimensionPixelOffset(R.dimen.home_padding_top);
            setPadding(0, paddingTop, 0, 0);
            store.setVisibility(GONE);
        }

        balanceLabel.setTextColor(themeManager.getSecondaryTextColor());
        nextLevelPoints.setTextColor(themeManager.getTextColor());
        ranked.setTextColor(themeManager.getTextColor());
        // The points and level texts use the background colour, so they read against the ring's
        // tertiary-coloured inner fill.
        labelPoints.setTextColor(themeManager.getBackgroundColor());
        levelName.setTextColor(themeManager.getBackgroundColor());
        mainProgress.setTextColor(themeManager.getBackgroundColor());
        mainProgress.setInnerTopTextColor(themeManager.getBackgroundColor());
        mainProgress.setInnerBottomTextColor(themeManager.getBackgroundColor());
        mainProgress.setInnerBackgroundColor(themeManager.getTertiaryColor());
        mainProgress.setFinishedStrokeColor(themeManager.getSecondaryColor());
        recentHeader.setBackgroundColor(themeManager.getTertiaryColor());
        recentHeader.setTextColor(themeManager.getBackgroundColor());
    }
}
