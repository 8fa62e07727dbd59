/*
 * Builds the side navigation drawer: it loads the hero logo and shows or hides each menu entry
 * according to ThemeManager flags, the user's access and the stored profile. updateUI runs on
 * every start and whenever the UI graph content changes, through an observer registered in
 * onCreate and unregistered in onDestroy. A tap on a menu entry closes the drawer and remembers
 * the view; the matching screen opens only when onDrawerClosed is called. The settings button
 * opens its screen at once.
 */
package com.ralrito.ui.fragment;

import android.app.Fragment;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralrito.R;
import com.ralrito.data.Profile;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.ui.AllGoActivity;
import com.ralrito.ui.BaseActivity;
import com.ralrito.ui.FeedbackActivity;
import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.MyRepActivity;
import com.ralrito.ui.OrderHistoryActivity;
import com.ralrito.ui.PerformanceActivity;
import com.ralrito.ui.SettingsActivity;
import com.ralrito.ui.util.PerformanceAvailabilityState;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SideMenuFragment extends Fragment implements View.OnClickListener{

    private BaseActivity activity;
    private ImageView logo;
    private View myRepButton, orderHistoryButton, performanceButton, myRewardsButton, helpCentreButton, appTourButton;
    private ImageButton settingsButton;
    private ThemeManager themeManager;
    private PerformanceAvailabilityState performanceAvailabilityState;
    private View mRootView;
    /**
     * The entry tapped while the drawer was open; it is cleared after handling, so a later close
     * with no tap does nothing.
     */
    private View clickedView;

    //refreshes the menu when the UI graph changes
    private ContentObserver uiGraphObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            updateUI();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity)getActivity();
        themeManager = ThemeManager.getInstance();
        performanceAvailabilityState = new PerformanceAvailabilityState(activity);

        // With notifyForDescendants set to true, changes under this URI also refresh the menu.
        activity.getContentResolver().registerContentObserver(SyncContract.UIGraph.CONTENT_FULL_SYNC_URI,
                true, uiGraphObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the observer does not outlive the fragment.
        activity.getContentResolver().unregisterContentObserver(uiGraphObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with false applies the parent's layout params without attaching
        // the view.
        mRootView = inflater.inflate(R.layout.f_side_menu, container, false);
        logo = (ImageView)mRootView.findViewById(R.id.iv_hero_icon);
        performanceButton = mRootView.findViewById(R.id.mi_my_performance);
        myRepButton = mRootView.findViewById(R.id.mi_my_rep);
        orderHistoryButton = mRootView.findViewById(R.id.mi_my_orders);
        myRewardsButton = mRootView.findViewById(R.id.mi_my_rewards);
        helpCentreButton = mRootView.findViewById(R.id.mi_help_center);
        appTourButton = mRootView.findViewById(R.id.mi_app_tour);
        settingsButton = (ImageButton) mRootView.findViewById(R.id.ib_settings);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateUI();
    }

    private void updateUI(){
        ImageLoader.getInstance().displayImage(themeManager.getHeroIconPath(), logo);
        // Full access gates both the performance and the order history entries.
        boolean hasUserFullAccess = Util.hasUserFullAccess(getActivity());
        if(isPerformanceAvailable()  && hasUserFullAccess){
            performanceButton.setOnClickListener(this);
            performanceButton.setVisibility(View.VISIBLE);
        } else {
            performanceButton.setVisibility(View.GONE);
        }
        if(themeManager.isMyRepEnabled()){
            myRepButton.setOnClickListener(this);
            myRepButton.setVisibility(View.VISIBLE);
        } else {
            myRepButton.setVisibility(View.GONE);
        }
        if(themeManager.isOrderEnabled()  && hasUserFullAccess){
            orderHistoryButton.setOnClickListener(this);
            orderHistoryButton.setVisibility(View.VISIBLE);
        } else {
            orderHistoryButton.setVisibility(View.GONE);
        }
        Profile profile = new SettingsPreferences(activity).getProfile();
        // Rewards show only when a profile exists and its pin is not empty.
        if(profile != null && !TextUtils.isEmpty(profile.getAllGoPin())){
            myRewardsButton.setOnClickListener(this);
            myRewardsButton.setVisibility(View.VISIBLE);
        } else {
            myRewardsButton.setVisibility(View.GONE);
        }
        if(themeManager.isHelpCentreEnabled()){
            helpCentreButton.setOnClickListener(this);
            helpCentreButton.setVisibility(View.VISIBLE);
        } else {
            helpCentreButton.setVisibility(View.GONE);
        }
        if(themeManager.isAppTourEnabled()){
            appTourButton.setOnClickListener(this);
            appTourButton.setVisibility(View.VISIBLE);
        } else {
            appTourButton.setVisibility(View.GONE);
        }
        // Settings is always clickable and is tinted with the theme colour.
        settingsButton.setOnClickListener(this);
        settingsButton.setColorFilter(themeManager.getPrimaryColor());
    }

    @Override
    public void onClick(View v) {
        // Settings opens right away; every other entry closes the end drawer and waits for
        // onDrawerClosed.
        if (v.getId() == R.id.ib_settings) {
            SettingsActivity.startActivity(getActivity());
        } else {
            activity.closeDrawer(Gravity.END);
            clickedView = v;
        }
    }

    public void onDrawerClosed(){
        // Does nothing if the drawer closed without a menu tap.
        if (clickedView != null) {
            handleClick(clickedView.getId());
            clickedView = null;
        }
    }

    private void handleClick(int menuId){
        switch (menuId){
            case R.id.mi_my_performance:
                PerformanceActivity.startActivity(getActivity());
                break;
            case R.id.mi_my_orders:
                OrderHistoryActivity.startActivity(getActivity());
                break;
            case R.id.mi_my_rewards:
                AllGoActivity.startActivity(getActivity());
                break;
            case R.id.mi_my_rep:
                MyRepActivity.startActivity(getActivity());
                break;
            case R.id.mi_help_center:
                FeedbackActivity.startActivity(getActivity());
                break;
            case R.id.mi_app_tour:
                // The app tour acts only when the host is a HomeActivity.
                BaseActivity activity = (BaseActivity)getActivity();
                if(activity instanceof HomeActivity){
                    ((HomeActivity) activity).showOnboardingArticle();
                }
                break;
        }

    }

    /**
     * Performance needs the feature flag, the availability state and at least one of the five
     * performance sections enabled.
     */
    private boolean isPerformanceAvailable(){
        return themeManager.isPerformanceEnabled() && performanceAvailabilityState.isPerformanceAvailable() &&
                (themeManager.isMarketShareEnabled()
                        || themeManager.isMarketShareIncreaseEnabled()
                        || themeManager.isTopSellingEnabled()
                        || themeManager.isAvailabilityEnabled()
                        || themeManager.isNotAvailableProductsEnabled());
    }

}
