/*
 * Drives the app's knowledge screens end to end under Robolectric, on the data one full sync has
 * just pulled from the local server. setUp starts the server, signs in, runs that sync and drains
 * the activity starts queued so far, so each test's getNextStartedActivity sees only the starts it
 * triggers itself; tearDown stops the server. The helpers build HomeActivity with an optional deep
 * link in the "_od" extra, wait for the topic pager and the "all" page's list, and open an item by
 * tapping its row. Some tests change content rows through the content resolver before opening a
 * screen, or read them afterwards to check what a screen stored.
 */
package com.ralrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.data.Category;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.ui.GameActivity;
import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.KnowledgeActivity;
import com.ralrito.ui.KnowledgeCategoryListActivity;
import com.ralrito.ui.KnowledgeItemActivity;
import com.ralrito.ui.NotificationActivity;
import com.ralrito.ui.VideoActivity;
import com.ralrito.ui.adapter.KnowledgeCategoryAdapter;
import com.ralrito.ui.dialog.AlertDialogFragment;
import com.ralrito.ui.fragment.KnowledgeListFragment;
import com.ralrito.ui.util.ClickSpan;
import com.ralrito.util.CustomLabelsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;


import standin.server.StandInServer;

/** Latest news feed, item screen, onboarding, topic library, web page and notifications, on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class KnowledgeTest {
    /**
     * The first id names an item that carries a quiz; the second names one whose text holds a link
     * and which has no quiz, as the tests below check.
     */
    private static final String QUIZ_ITEM = "a0N000000000001AAA", LINK_ITEM = "a0N000000000002AAA";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Signing in and syncing may already start activities; the drain after this empties that
        // queue.
        server = Host.signInAndSync(Host.USER, Host.PASSWORD);
        while (shadowOf(ITGApplication.getApp()).getNextStartedActivity() != null) ;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static HomeActivity home(String link) {
        Intent intent = new Intent(ITGApplication.getApp(), HomeActivity.class);
        // A null link builds a plain Home; otherwise the link goes in "_od", the extra Home reads
        // deep links from.
        if (link != null) intent.putExtra("_od", link);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The wait ends once the topic pager has an adapter, or at once when this layout has no
        // vp_topics view at all.
        Host.waitFor(() -> home.findViewById(R.id.vp_topics) == null || ((ViewPager) home.findViewById(R.id.vp_topics)).getAdapter() != null);
        return home;
    }

    private static Fragment allPageFragment(HomeActivity home) {
        // Only fragments with a created view count; the "all" page is the one whose Category
        // argument has a null id.
        for (Fragment f : home.getFragmentManager().findFragmentByTag(HomeActivity.TAG_HOME_FRAGMENT).getChildFragmentManager().getFragments()) {
            if (f.getView() != null && ((Category) f.getArguments().getSerializable(KnowledgeListFragment.EXTRA_CATEGORY)).getId() == null) return f;
        }
        return null;
    }

    /** The "all" page's list once its items are shown. */
    private static RecyclerView allPage(HomeActivity home) {
        // The fragment is looked up again on each poll, and the wait lasts until the list has laid
        // out a row, so callers' getChildAt finds views.
        Host.waitFor(() -> allPageFragment(home) != null
                && ((RecyclerView) allPageFragment(home).getView().findViewById(R.id.rv_category)).getChildCount() > 0);
        return allPageFragment(home).getView().findViewById(R.id.rv_category);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Cursor content(String id) {
        // The cursor is left on the first matching row; callers close it, and with no match
        // moveToFirst returns false and the reads fail.
        Cursor c = ITGApplication.getApp().getContentResolver().query(SyncContract.Content.CONTENT_URI, null, "id = ?", new String[]{id}, null);
        c.moveToFirst();
        return c;
    }

    private static View open(HomeActivity home, String id) {
        RecyclerView rv = allPage(home);
        List<KnowledgeItem> items = ((KnowledgeCategoryAdapter) rv.getAdapter()).getItems();
        // Adapter position i is used as child index i, which holds only while every row from the
        // top is laid out, as the tall screen set in @Config allows.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) rv.getChildAt(i).performClick();
        }
        // A tapped row opens the detail as a fragment tagged "tag.knowledge_item" inside Home
        // itself.
        Host.waitFor(() -> home.getFragmentManager().findFragmentByTag("tag.knowledge_item") != null);
        View v = home.getFragmentManager().findFragmentByTag("tag.knowledge_item").getView();
        // Running the posted main-thread work binds the detail's views before callers read them.
        idle();
        return v;
    }

    @Test
    public void feedShowsOnePagePerTopicNewestFirstAndRefreshes() throws Exception {
        HomeActivity home = home(null);
        ViewPager pager = home.findViewById(R.id.vp_topics);
        // Four pages in all; page 1 is "App Info", and the "all" page is found separately by its
        // null category id.
        Host.waitFor(() -> pager.getAdapter().getCount() == 4);
        assertEquals("App Info", pager.getAdapter().getPageTitle(1));
        RecyclerView rv = allPage(home);
        List<KnowledgeItem> items = ((KnowledgeCategoryAdapter) rv.getAdapter()).getItems();
        assertEquals(5, items.size());
        // Newest first: each publish time is at least the next one's, so items with equal times
        // may come in either order.
        for (int i = 1; i < items.size(); i++) assertTrue(items.get(i - 1).getPublishTime() >= items.get(i).getPublishTime());
        View first = rv.getChildAt(0);
        assertEquals(QUIZ_ITEM, items.get(0).getId());
        // The indicator strip takes the colour of the item's topic, here Brand News, the topic of
        // the first and newest item.
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) first.findViewById(R.id.v_indicator).getBackground()).getColor());
        assertEquals("Brand News", ((TextView) first.findViewById(R.id.tv_category)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_quiz_icon).getVisibility());
        // The quiz icon is hidden with INVISIBLE, which keeps its space in the row, rather than
        // removed with GONE.
        assertEquals(View.INVISIBLE, rv.getChildAt(1).findViewById(R.id.iv_quiz_icon).getVisibility());
        Host.waitFor(() -> ((ImageView) first.findViewById(R.id.iv_knowledge_image)).getDrawable() != null);

        // Consuming Home's start request here sets lastRun, so the later runRequestedSync
        // returning true proves the refresh made a request of its own.
        assertTrue(Host.runRequestedSync()); // the one Home asks for on start
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rv.getParent();
        // Setting refreshing by hand stands for the swipe; the wait at the end shows the fragment
        // turns it off once the sync has run.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) allPageFragment(home)).onRefresh();
        // The refresh asks for sync action 101, read from the newest request's extras before that
        // sync runs.
        assertEquals(101, ShadowContentResolver.getStatus(Host.account(), SyncHelper.AUTHORITY).syncExtras.get("sync_action"));
        assertTrue(Host.runRequestedSync());
        Host.waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void tappedItemOpensWithQuizAndMarksOpened() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View v = open(home, QUIZ_ITEM);
        assertEquals("New Northway pack design", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Brand News", ((TextView) v.findViewById(R.id.tv_category)).getText().toString());
        // The relative time is worked out from the item's publish time in the synced data.
        assertEquals("2 days ago", ((TextView) v.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_quiz_container).getVisibility());
        // Only the start is checked: a plus sign and the item's 50 points, followed by a label.
        assertTrue(((TextView) v.findViewById(R.id.tv_points)).getText().toString().startsWith("+ 50 "));
        Host.waitFor(() -> ((ImageView) v.findViewById(R.id.iv_image)).getDrawable() != null
                && ((ImageView) v.findViewById(R.id.iv_footer_logo)).getDrawable() != null);
        try (Cursor c = content(QUIZ_ITEM)) {
            // Opening the detail stores 2 in the content row's was_opened column.
            assertEquals(2, c.getInt(c.getColumnIndex("was_opened")));
        }
        v.findViewById(R.id.tv_play_quiz).performClick();
        // The quiz button starts GameActivity with the survey passed in EXTRA_SURVEY.
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertNotNull(game.getExtras().get(GameActivity.EXTRA_SURVEY));
        // Rotated, back still leaves the detail for the list.
        controller.recreate().get().onBackPressed();
        idle();
        // Back on the recreated Home pops the detail instead of finishing the activity, and the
        // feed list shows again.
        assertFalse(controller.get().isFinishing());
        assertNotNull(allPage(controller.get()));
    }

    @Test
    public void linkOpensCustomTabOrWebFallbackAndNoQuizShowsContactRep() throws Exception {
        HomeActivity home = home(null);
        View v = open(home, LINK_ITEM);
        TextView body = v.findViewById(R.id.tv_description);
        // The link in the description is made clickable as a ClickSpan, and this item's text holds
        // exactly one.
        ClickSpan[] spans = ((Spanned) body.getText()).getSpans(0, body.length(), ClickSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(body);
        // No browser is registered in the package manager yet, so the link goes to the in-app
        // VideoActivity instead of a Custom Tab.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/tips", web.getStringExtra(VideoActivity.EXTRA_VIDEO_URL));

        // The fake browser answers both queries behind the browser choice: the bare http VIEW
        // intent that lists browsers, and the Custom Tabs service action for its package, which is
        // why serviceInfo is filled in too.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.serviceInfo = new android.content.pm.ServiceInfo();
        browser.serviceInfo.packageName = "org.example.browser";
        browser.serviceInfo.name = "Tabs";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.support.customtabs.action.CustomTabsService").setPackage("org.example.browser"), browser);
        spans[0].onClick(body);
        Intent tab = shadowOf(home).getNextStartedActivity();
        // Now the tab intent is pinned to the fake browser's package and carries the link as its
        // data.
        assertEquals("org.example.browser", tab.getPackage());
        assertEquals(Uri.parse("https://example.com/tips"), tab.getData());

        // With no quiz the container stays hidden, yet the play button still reacts, with a dialog
        // telling the user to contact their rep.
        assertTrue(v.findViewById(R.id.rl_quiz_container).getVisibility() != View.VISIBLE);
        v.findViewById(R.id.tv_play_quiz).performClick();
        idle();
        boolean shown = false;
        for (Fragment f : home.getFragmentManager().getFragments()) {
            // The expected text is read through CustomLabelsManager, so the check follows whatever
            // the synced labels give that key.
            shown |= f instanceof AlertDialogFragment && CustomLabelsManager.getLabel("$CP_Error_ContactRep").equals(f.getArguments().getString("message"));
        }
        assertTrue(shown);
    }

    @Test
    public void headerShowsVideoOverlayOrShrinksForArticleWithoutImage() throws Exception {
        ContentValues video = new ContentValues();
        video.put("content_type", "Video");
        video.put("media_path", "example.com/clip");
        // The row is edited straight through the content resolver and no sync runs afterwards, so
        // the video fields stay for this test.
        ITGApplication.getApp().getContentResolver().update(SyncContract.Content.CONTENT_URI, video, "id = ?", new String[]{LINK_ITEM});
        // The article deep link opens that item in Home without any row being tapped.
        HomeActivity home = home("itg://latest_news/article/" + LINK_ITEM);
        Host.waitFor(() -> home.getFragmentManager().findFragmentByTag("tag.knowledge_item") != null);
        View overlay = home.getFragmentManager().findFragmentByTag("tag.knowledge_item").getView().findViewById(R.id.iv_video);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals("http://example.com/clip", shadowOf(home).getNextStartedActivity().getStringExtra(VideoActivity.EXTRA_VIDEO_URL));

        ContentValues noImage = new ContentValues();
        noImage.putNull("image_path");
        // With a null image_path the header gets a ColorDrawable in place of the image, a white
        // expanded toolbar and a collapsing toolbar with a fixed positive height.
        ITGApplication.getApp().getContentResolver().update(SyncContract.Content.CONTENT_URI, noImage, "id = ?", new String[]{QUIZ_ITEM});
        HomeActivity other = home("itg://latest_news/article/" + QUIZ_ITEM);
        Host.waitFor(() -> other.getFragmentManager().findFragmentByTag("tag.knowledge_item") != null);
        View v = other.getFragmentManager().findFragmentByTag("tag.knowledge_item").getView();
        assertTrue(((ImageView) v.findViewById(R.id.iv_image)).getDrawable() instanceof ColorDrawable);
        assertEquals(Color.WHITE, ((ColorDrawable) v.findViewById(R.id.tb_expanded_toolbar).getBackground()).getColor());
        assertTrue(v.findViewById(R.id.ctl_collapsing_toolbar).getLayoutParams().height > 0);
    }

    @Test
    public void deepLinksOpenNewsAndArticle() throws Exception {
        HomeActivity home = home("itg://latest_news/article/" + LINK_ITEM);
        Host.waitFor(() -> home.getFragmentManager().findFragmentByTag("tag.knowledge_item") != null);
        View v = home.getFragmentManager().findFragmentByTag("tag.knowledge_item").getView();
        assertEquals("Three shelf tips", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
        // Back closes the article opened by the link, brings back Home's toolbar and leaves the
        // feed in view.
        home.onBackPressed();
        Host.waitFor(() -> home.getFragmentManager().findFragmentByTag("tag.knowledge_item") == null);
        assertEquals(View.VISIBLE, home.getToolbar().getVisibility());
        assertNotNull(allPage(home));
        // The bare news link lands on the feed without opening any article.
        HomeActivity news = home("itg://latest_news");
        assertNotNull(allPage(news));
    }

    @Test
    public void onboardingOpensOnFirstHomeStartOnly() throws Exception {
        HomeActivity home = home(null);
        // The first Home start opens the onboarding item in KnowledgeItemActivity.
        Intent onboarding = shadowOf(home).getNextStartedActivity();
        assertEquals(KnowledgeItemActivity.class.getName(), onboarding.getComponent().getClassName());
        // After recreation fl_knowledge_item still holds one child, so the item is not added a
        // second time.
        Activity item = Robolectric.buildActivity(KnowledgeItemActivity.class, onboarding).setup().recreate().get();
        idle();
        assertEquals(1, ((ViewGroup) item.findViewById(R.id.fl_knowledge_item)).getChildCount());
        assertEquals("Welcome to the app", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());

        HomeActivity again = home(null);
        Intent next = shadowOf(again).getNextStartedActivity();
        // A second Home start opens no onboarding; next may be null or another activity, and only
        // onboarding is ruled out.
        assertTrue(next == null || !KnowledgeItemActivity.class.getName().equals(next.getComponent().getClassName()));
        // The onboarding link still opens it on demand, after the first start has already shown
        // it.
        HomeActivity linked = home("itg://latest_news/onboarding");
        assertEquals(KnowledgeItemActivity.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void libraryShowsTopicsAndOpensTopicList() throws Exception {
        ActivityController<KnowledgeActivity> controller = Robolectric.buildActivity(KnowledgeActivity.class).setup();
        Host.waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.rv_library)).getChildCount() == 3);
        // The grid is waited for both before and after recreation, so the rotated activity is
        // shown to load the three topics again.
        KnowledgeActivity library = controller.recreate().get();
        RecyclerView grid = library.findViewById(R.id.rv_library);
        Host.waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Brand News", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The third topic is App Info; its list screen takes the topic's name as title and shows
        // three items.
        grid.getChildAt(2).performClick();
        Intent list = shadowOf(library).getNextStartedActivity();
        assertEquals(KnowledgeCategoryListActivity.class.getName(), list.getComponent().getClassName());
        KnowledgeCategoryListActivity topic = Robolectric.buildActivity(KnowledgeCategoryListActivity.class, list).setup().get();
        assertEquals("App Info", topic.getTitle().toString());
        RecyclerView rv = topic.findViewById(R.id.rv_category);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 3);
    }

    @Test
    public void videoPageLoadsShowsProgressAndBackWalksHistory() {
        Intent intent = new Intent(ITGApplication.getApp(), VideoActivity.class).putExtra(VideoActivity.EXTRA_VIDEO_URL, "https://example.com/v");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        WebView web = video.findViewById(R.id.webView);
        View progress = video.findViewById(R.id.pb_progress);
        // The URL from EXTRA_VIDEO_URL is loaded during setup.
        assertEquals("https://example.com/v", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        // Progress below 100 shows the bar; at 100 it is set to GONE.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadowOf(web).pushEntryToHistory("https://example.com/v");
        shadowOf(web).pushEntryToHistory("https://example.com/next");
        // With two history entries, back goes back in the WebView and onKeyDown returns true to
        // consume the key.
        assertTrue(video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(web.canGoBack());
        // Once the history is back at its start, a full down and up press reaches the activity's
        // own back handling, which finishes it.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(video.isFinishing());
    }

    @Test
    public void notificationsListRecentItemsAndMarkOneRead() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The notifications fragment's root view is the RecyclerView itself.
        RecyclerView rv = (RecyclerView) activity.getFragmentManager().findFragmentById(R.id.f_notifications).getView();
        Host.waitFor(() -> rv.getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_spinner).getVisibility());
        View row = rv.getChildAt(0);
        assertEquals(activity.getResources().getColor(R.color.article_unread_background), ((ColorDrawable) row.getBackground()).getColor());
        // Tapping an unread row marks it read, and the row's background turns white.
        row.performClick();
        Host.waitFor(() -> ((ColorDrawable) rv.getChildAt(0).getBackground()).getColor() == Color.WHITE);
        assertEquals(11, rv.getAdapter().getItemCount()); // 6 products and 5 active content items; no open challenge
        // The first row is a product notification whose description is the product's name, used to
        // find the product and check was_opened is 1.
        String name = ((TextView) row.findViewById(R.id.tv_description)).getText().toString();
        try (Cursor c = activity.getContentResolver().query(SyncContract.Products.CONTENT_URI, null, "name = ?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndex("was_opened")));
        }
    }
}
