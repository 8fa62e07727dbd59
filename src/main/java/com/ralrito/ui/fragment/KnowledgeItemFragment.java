/*
 * Shows one knowledge item on a detail screen. It reads the item and a quiz-disabled flag from the
 * arguments, puts its own collapsing toolbar in place of the host's toolbar, renders the header
 * image, title, time and body, and marks the item as opened in the content provider. A topics
 * cursor loader tints the category label with the matching topic's colour. On every resume it
 * rebuilds the quiz from active survey questions and in-date surveys, which decides whether the
 * quiz button shows. Body links and the video thumbnail open in a Custom Tab whose service is
 * bound in onStart and unbound in onStop.
 */
package com.ralrito.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Category;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.data.Survey;
import com.ralrito.data.SurveyQuestion;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;
import com.ralrito.ui.BaseActivity;
import com.ralrito.ui.GameActivity;
import com.ralrito.ui.dialog.AlertDialogFragment;
import com.ralrito.ui.util.AntiRelativeSizeSpan;
import com.ralrito.ui.util.ClickSpan;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.ui.util.ToolbarColorizeHelper;
import com.ralrito.ui.util.UiUtil;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.DisplayOptionsFactory;
import com.ralrito.util.Util;
import com.ralrito.util.chromium.CustomTabActivityHelper;
import com.ralrito.util.chromium.WebviewFallback;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The host must be a BaseActivity, because onCreate casts getActivity() to it. It handles clicks
 * on the play-quiz button and the video overlay, and it receives the topics cursor.
 */
public class KnowledgeItemFragment extends Fragment implements
        View.OnClickListener, CustomTabActivityHelper.ConnectionCallback, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids are scoped to this fragment's own LoaderManager, so the same number in another
     * fragment does not clash.
     */
    private static final int LOADER_CATEGORY_ID = 101;

    public static final String TAG_KNOWLEDGE_ITEM = "tag.knowledge_item";
    public static final String EXTRA_KNOWLEDGE_ITEM = "extra_knowledge_item";
    /**
     * When this flag is true, the play-quiz button finishes the host with RESULT_OK instead of
     * starting a game.
     */
    public static final String EXTRA_DISABLE_QUIZ = "extra_disable";

    /**
     * This helper is created in onCreateView, so onStart, onStop and onDestroy rely on the view
     * having been created first.
     */
    private CustomTabActivityHelper customTabActivityHelper;

    private KnowledgeItem knowledgeItem;

    /**
     * This field is reset and rebuilt by checkQuizAvailability on each resume; null means no quiz
     * is offered.
     */
    private Survey survey;
    private BaseActivity activity;

    private Toolbar toolbar;
    private ImageView imageView, videoImageView;
    private CollapsingToolbarLayout toolbarLayout;

    private RelativeLayout quizContainer;

    private TextView tvCategory, tvPoints;

    private boolean isQuizDisabled;
    private ThemeManager themeManager;

    /**
     * The item goes into the arguments through putSerializable, so it is restored when the system
     * recreates the fragment.
     */
    public static KnowledgeItemFragment newInstance(KnowledgeItem knowledge, boolean isQuizDisabled) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KNOWLEDGE_ITEM, knowledge);
        args.putBoolean(EXTRA_DISABLE_QUIZ, isQuizDisabled);
        KnowledgeItemFragment fragment = new KnowledgeItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws ClassCastException if the hosting activity is not a BaseActivity.
        activity = (BaseActivity) getActivity();
        themeManager = ThemeManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_knowledge_item, null);

        ImageView footerImage = (ImageView) rootView.findViewById(R.id.iv_footer_logo);

        imageView = (ImageView) rootView.findViewById(R.id.iv_image);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        TextView tvTime = (TextView) rootView.findViewById(R.id.tv_time);
        TextView tvDescription = (TextView) rootView.findViewById(R.id.tv_description);
        tvCategory = (TextView) rootView.findViewById(R.id.tv_category);

        tvPoints = (TextView) rootView.findViewById(R.id.tv_points);

        quizContainer = (RelativeLayout) rootView.findViewById(R.id.rl_quiz_container);

        toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.ctl_collapsing_toolbar);
        toolbar = (Toolbar) rootView.findViewById(R.id.tb_expanded_toolbar);

        rootView.findViewById(R.id.tv_play_quiz).setOnClickListener(this);

        //To hide actionBar of parent activity
        activity.getToolbar().setVisibility(View.GONE);
        // The fragment's expanded toolbar becomes the support action bar, with the up arrow
        // enabled, while the host toolbar stays hidden.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // knowledgeItem is set here rather than in onCreate, so every method that reads it must
        // run after onCreateView.
        knowledgeItem = (KnowledgeItem) getArguments().getSerializable(EXTRA_KNOWLEDGE_ITEM);
        isQuizDisabled = getArguments().getBoolean(EXTRA_DISABLE_QUIZ, false);

        videoImageView = (ImageView) rootView.findViewById(R.id.iv_video);

        // A null body becomes "", so the indexOf and length calls below never see null.
        String str = Util.returnEmptyIfNull(knowledgeItem.getBody());

        SpannableStringBuilder builder = new SpannableStringBuilder(str); // Create SpannableStringBuilder from str

        StyleSpan style = new StyleSpan(Typeface.BOLD);
        // For example, the body "Title\nMore text" gives indexOf 5, so only "Title" is bold. A
        // body with no newline is bold throughout, and an empty body gives the empty span 0..0.
        int endBold = str.contains("\n") ? str.indexOf("\n") : str.length();
        builder.setSpan(style, 0, endBold, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // This call needs the toolbar, toolbarLayout, imageView and videoImageView assigned above,
        // as well as knowledgeItem.
        setupHeaderImage();

        ToolbarColorizeHelper.colorizeToolbar(activity, toolbar, themeManager.getPrimaryColor());

        tvTitle.setText(knowledgeItem.getHeader());

        tvTime.setText(Util.formatToPrettyTime(knowledgeItem.getPublishTime()));
        tvDescription.setText(builder);

        tvCategory.setText(knowledgeItem.getTopicName());

        ImageLoader.getInstance().displayImage(themeManager.getFooterIconPath(), footerImage,
                new DisplayOptionsFactory().geNoDiskCacheDisplayOptions());

        // The open status is written each time the view is created, so the item is marked again
        // every time this screen shows it.
        updateKnowledgeOpenStatus();

        // The helper has to exist before the description is made clickable, because the link
        // handler calls openCustomTab, and that method reads the helper's session.
        customTabActivityHelper = new CustomTabActivityHelper();
        customTabActivityHelper.setConnectionCallback(this);

        // clickify passes the tapped text itself to openCustomTab, which treats it as the link.
        UiUtil.clickify(tvDescription, new ClickSpan.OnClickListener() {
            @Override
            public void onClick(String text) {
                openCustomTab(text);
            }
        });

        // Topic rows arrive in onLoadFinished, where the category label is tinted. An existing
        // loader redelivers its current cursor instead of querying again.
        getLoaderManager().initLoader(LOADER_CATEGORY_ID, null, this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The quiz is checked in onResume rather than once, so surveys that start, expire or are
        // synced while the user is away are reflected on return.
        checkQuizAvailability();
    }

    /**
     * Articles and onboarding items without an image collapse the toolbar area to the action-bar
     * height on a white background. Video and sound items may get a play overlay. displayImage
     * runs in every case.
     */
    private void setupHeaderImage() {
        String type = knowledgeItem.getContentType();
        if (TextUtils.isEmpty(knowledgeItem.getImagePath()) && (type.equals("Article") ||
                type.equals("Onboarding"))) {
            int[] padding = new int[]{android.R.attr.actionBarSize};
            // The theme's actionBarSize is resolved to pixels, with 0 as the fallback. The
            // TypedArray is recycled right after the read.
            TypedArray a = activity.getTheme().obtainStyledAttributes(padding);

            int savedPadding = (int) a.getDimension(0, 0);
            a.recycle();

            // Changing the layout params height before the first layout pass shrinks the
            // collapsing area without calling requestLayout.
            toolbarLayout.getLayoutParams().height = savedPadding;
            toolbar.setBackgroundColor(Color.WHITE);
        } else if (type.equals("Video") || type.equals("Sound")) {
            displayVideoThumbnail();
        }
        displayImage(imageView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cleared so the helper no longer holds a reference to this destroyed
        // fragment.
        customTabActivityHelper.setConnectionCallback(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        customTabActivityHelper.bindCustomTabsService(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        customTabActivityHelper.unbindCustomTabsService(activity);
    }

    /**
     * A missing image path falls back to a solid black drawable instead of leaving the previous
     * image in place.
     */
    private void displayImage(ImageView imageView) {
        String imagePath = knowledgeItem.getImagePath();
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoader.getInstance().displayImage(imagePath, imageView, new DisplayOptionsFactory().geNoDiskCacheDisplayOptions());
        } else {
            imageView.setImageDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    /**
     * The overlay is shown and made clickable only when a media path exists; otherwise it keeps
     * its layout visibility.
     */
    private void displayVideoThumbnail() {
        String videoPath = knowledgeItem.getMediaPath();
        if (!TextUtils.isEmpty(videoPath)) {
            videoImageView.setVisibility(View.VISIBLE);
            videoImageView.setOnClickListener(this);
        }
    }

    /**
     * This sets the was_opened column to "2" on the content row whose id equals the item's id.
     */
    private void updateKnowledgeOpenStatus() {
        ContentValues cv = new ContentValues();
        cv.put("was_opened", "2");
        activity.getContentResolver().update(SyncContract.Content.CONTENT_URI, cv, "id= ?", new String[]{knowledgeItem.getId()});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video:
                openCustomTab(knowledgeItem.getMediaPath());
                break;
            case R.id.tv_play_quiz:
                // The disabled flag is checked before the survey, so a disabled quiz ends the
                // screen even when a survey was found.
                if (isQuizDisabled) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else if (survey != null) {
                    GameActivity.startActivity(activity, survey);
                } else {
                    showNoContentDialog();
                }
                break;
        }
    }

    private void showNoContentDialog() {
        // The dialog has no title, takes its message from a custom label, and cannot be dismissed
        // by back or by an outside tap.
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, CustomLabelsManager.getLabel("$CP_Error_ContactRep"));
        alertDialog.setCancelable(false);
        activity.showDialog(alertDialog);
    }

    /**
     * For each active question tied to this item, this queries that question's survey within its
     * date window. The first survey row found becomes the Survey, and each question is added once
     * per matching survey row. For example, with now at 1000, a survey starting at 900 and due at
     * 1100 matches, while one due at 999 does not.
     */
    private void checkQuizAvailability() {
        survey = null;

        // The item id goes into the selection as a bound argument, compared against the question's
        // retailer_content column.
        Cursor cursor = activity.getContentResolver().query(SyncContract.SurveyQuestion.CONTENT_URI, null,
                "retailer_content = ? AND active = 1", new String[]{String.valueOf(knowledgeItem.getId())}, null);

        while (cursor.moveToNext()) {
            SurveyQuestion surveyQuestion = Tables.TableSurveyQuestion.cursorToSurveyQuestion(cursor);
            Cursor surveyCursor = activity.getContentResolver().query(SyncContract.Survey.CONTENT_URI, null,
                    "id = ? AND due_date >= ? AND start_date <= ?",
                    new String[]{surveyQuestion.getSurveyId(), String.valueOf(System.currentTimeMillis()), String.valueOf(System.currentTimeMillis())}, null);

            while (surveyCursor.moveToNext()) {
                if (survey == null) {
                    survey = Tables.TableSurvey.cursorToRetailerSurvey(surveyCursor);
                }
                survey.addQuestion(surveyQuestion);
            }

            surveyCursor.close();
        }

        // The button state is applied before the outer cursor is closed, and questions are added
        // only inside the survey loop.
        showQuizButton(survey);
        cursor.close();
    }

    /**
     * The tint and the points text are applied only when the container goes from hidden to
     * visible, so repeated resumes with a quiz do not reapply them.
     */
    private void showQuizButton(Survey survey) {
        if (survey == null) {
            quizContainer.setVisibility(View.GONE);
        } else {
            if (quizContainer.getVisibility() != View.VISIBLE) {
                quizContainer.setVisibility(View.VISIBLE);

                quizContainer.getBackground().setColorFilter(themeManager.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);

                String points = CustomLabelsManager.getLabel("$CP_Knowledge_PTS");
                Spannable span = new SpannableString(points);
                span.setSpan(new AntiRelativeSizeSpan(0.5f), 0, points.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder builder = new SpannableStringBuilder();
                // A survey worth 20 points, for example, produces "+ 20 " followed by the points
                // label shown in the smaller span.
                builder.append("+ ").append(String.valueOf(survey.getPointsOpportunity())).append(" ").append(span);

                tvPoints.setText(builder);
            }
        }
    }

    private void openCustomTab(String link) {
        Uri uri = Uri.parse(link);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + link);
        }

        // The tab's toolbar uses the theme's primary colour, and the session comes from the helper
        // bound in onStart.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(customTabActivityHelper.getSession())
                .setToolbarColor(themeManager.getPrimaryColor())
                .build();

        CustomTabActivityHelper.openCustomTab(activity, customTabsIntent, uri, new WebviewFallback());
    }

    @Override
    public void onCustomTabsConnected() {
        //Not implemented
    }

    @Override
    public void onCustomTabsDisconnected() {
        //Not implemented
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // This loads every topic with no selection; the matching happens in onLoadFinished.
        if (id == LOADER_CATEGORY_ID) {
            return new CursorLoader(activity, SyncContract.Topics.CONTENT_URI, null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_CATEGORY_ID) {
            // The cursor is rewound to before the first row because the loader can redeliver the
            // same cursor that an earlier pass already moved through.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                Category category = Tables.TableTopics.cursorToTopic(data);

                // An item with no topic id stops the scan at the first row, so the label keeps its
                // default background.
                if (knowledgeItem.getTopicId() == null) break;
                if (knowledgeItem.getTopicId().equals(category.getId())) {
                    // The topic colour must be a string that Color.parseColor accepts, such as
                    // #RRGGBB; otherwise it throws IllegalArgumentException. The scan stops at the
                    // first matching topic.
                    tvCategory.getBackground().setColorFilter(Color.parseColor(category.getColor()), PorterDuff.Mode.MULTIPLY);
                    return;
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //Not implemented
    }
}
