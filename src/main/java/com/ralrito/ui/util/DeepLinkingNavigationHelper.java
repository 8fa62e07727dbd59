/*
 * Routes deep-link strings to screens of the home activity, either by starting another activity or
 * by calling methods on the home activity itself. Links must match one of the fixed strings
 * exactly. The only exception is the article form, which is matched by prefix. A trailing id in
 * that form is looked up through the content provider and opened as a knowledge item. Null, empty
 * or unknown links are logged and then ignored.
 */
package com.ralrito.ui.util;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ralrito.data.KnowledgeItem;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;
import com.ralrito.ui.FeedbackActivity;
import com.ralrito.ui.GameActivity;
import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.MyRepActivity;
import com.ralrito.ui.PerformanceActivity;
import com.ralrito.ui.SettingsActivity;
import com.ralrito.util.L;

public class DeepLinkingNavigationHelper {

    /**
     * This constant is public and not used in this class.
     */
    public static final String EXTRA_DEEPLINKING = "extra.deeplinking";

    private static final String LINK_NEWS = "itg://latest_news";
    private static final String LINK_NEWS_ONBOARDING = "itg://latest_news/onboarding";
    private static final String LINK_NEWS_ARTICLE = "itg://latest_news/article/";

    private static final String LINK_GAME = "itg://game";
    private static final String LINK_GAME_QUIZ_SELECTOR = "itg://game/quiz_selector";

    private static final String LINK_PRODUCTS = "itg://products";

    private static final String LINK_PERFORMANCE = "itg://my_connect/performance";
    private static final String LINK_MY_REP = "itg://my_connect/my_rep";
    private static final String LINK_SETTINGS = "itg://my_connect/settings";
    private static final String LINK_HELP_CENTER = "itg://my_connect/help_center";
    private static final String LINK_APP_TOUR = "itg://my_connect/app_tour";
    private static final String LINK_MY_PROFILE = "itg://my_connect/my_profile";

    private final HomeActivity activity;

    public DeepLinkingNavigationHelper(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * The switch compares whole strings, so a link with extra query text or a trailing slash
     * matches no case and falls to the default branch.
     */
    public void handleLink(String link) {
        L.log(" ---***--- Push Notification OpenDirect link: " + link);
        if (!TextUtils.isEmpty(link)) {
            switch (link) {
                case LINK_GAME_QUIZ_SELECTOR:
                    GameActivity.startActivityWithQuizSelector(activity);
                    break;
                case LINK_GAME:
                    GameActivity.startActivity(activity);
                    break;
                case LINK_NEWS:
                    // The news link and the products link switch tabs inside the home activity
                    // (page index 1 and page index 2) instead of starting a new activity.
                    activity.selectBottomNavigationPage(1);
                    break;
                case LINK_NEWS_ONBOARDING:
                    activity.showOnboardingArticle();
                    break;
                case LINK_PRODUCTS:
                    activity.selectBottomNavigationPage(2);
                    break;
                case LINK_PERFORMANCE:
                    PerformanceActivity.startActivity(activity);
                    break;
                case LINK_SETTINGS:
                    SettingsActivity.startActivity(activity);
                    break;
                case LINK_MY_REP:
                    MyRepActivity.startActivity(activity);
                    break;
                case LINK_HELP_CENTER:
                    FeedbackActivity.startActivity(activity);
                    break;
                // The app-tour link does the same thing as the onboarding news link.
                case LINK_APP_TOUR:
                    activity.showOnboardingArticle();
                    break;
                case LINK_MY_PROFILE:
                    // Only this case passes the link on, so the settings screen can tell the
                    // profile request apart from a plain settings request.
                    SettingsActivity.startActivity(activity, link);
                    break;
                default:
                    // Article links carry an id after the prefix, so they cannot be a switch case;
                    // any other unmatched link is dropped.
                    if (link.startsWith(LINK_NEWS_ARTICLE)) {
                        handleArticleLink(link);
                    }
                    break;
            }
        }
    }

    private void handleArticleLink(String link) {
        final String articleId = link.substring(LINK_NEWS_ARTICLE.length());
        final Uri contentUri = SyncContract.Content.CONTENT_URI.buildUpon().appendPath(articleId).build();
        Cursor cursor = null;

        try {
            cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                final KnowledgeItem topic = Tables.TableContent.cursorToContent(cursor);
                activity.onKnowledgeClick(topic);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if the conversion or the
            // click handler throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
