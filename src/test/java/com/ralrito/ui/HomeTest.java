/*
 * Tests HomeActivity under Robolectric, starting every test from the state after
 * Host.signInAndSync. The tests cover the bottom navigation and its badges, the side drawer, theme
 * colours and custom labels, deep links, the data wipe on an account change, and request error
 * dialogs. The home helper builds the activity with an optional link in the _od extra and then
 * lets the main looper run two seconds. Activity starts are read from the shadow's next-started
 * queue, so each Home first clears the queue left by earlier ones. Drawer moves are pumped by hand
 * through settleDrawer because no frames are drawn.
 */
package com.ralrito.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.ralrito.Host;
import com.ralrito.ITGApplication;
import com.ralrito.R;
import com.ralrito.api.SalesforceRequestCallback;
import com.ralrito.api.request.UserProfileRequest;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.ui.fragment.KnowledgeItemFragment;
import com.ralrito.ui.fragment.ProductsFragment;
import com.ralrito.ui.util.ThemeManager;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.UnknownHostException;
import java.time.Duration;

import standin.server.StandInServer;

/** Home's shell (issue 9), each test from the state after sign-in and a full sync. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** The UI graph's Navigation_Colour__c (its Background_Colour__c is #1565C0). */
    private static final int PRIMARY = Color.parseColor("#0D47A1");
    /**
     * Nulled by errorPath after it stops the server on purpose, so tearDown does not stop it a
     * second time.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.signInAndSync(Host.USER, Host.PASSWORD);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static HomeActivity home(String link) {
        Intent intent = new Intent(ITGApplication.getApp(), HomeActivity.class);
        if (link != null) {
            intent.putExtra("_od", link);
        }
        // Clears the starts left by earlier Homes so nextStarted reports only what this Home
        // launches.
        shadowOf(ITGApplication.getApp()).clearNextStartedActivities();
        return settled(Robolectric.buildActivity(HomeActivity.class, intent).setup()).get();
    }

    /**
     * Returns its argument after settling, so a controller chain can be idled inline.
     */
    private static <T> T settled(T controller) {
        settle();
        return controller;
    }

    private static void settle() {
        // Runs every main-looper message due within the next two seconds, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the drawer's animation frames (Robolectric draws none) until it settles. */
    private static void settleDrawer(HomeActivity home) {
        // 50 steps × 20 ms gives one second of looper time. Each computeScroll lets the drawer
        // advance its drag animation one step.
        for (int i = 0; i < 50; i++) {
            drawer(home).computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static View tab(HomeActivity home, int position) {
        // The first child of the bottom navigation holds the item views. The tests use 0 for the
        // game, 1 for news, 2 for products and 3 for the drawer.
        return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.bn_navigation)).getChildAt(0)).getChildAt(position);
    }

    private static TextView badge(HomeActivity home, int position) {
        return tab(home, position).findViewById(R.id.tv_badge);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String nextStarted(HomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Returns null when nothing was started, otherwise the class name of the started
        // component.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static int count(android.net.Uri uri) {
        // Counts every row behind the uri, with no selection applied.
        try (Cursor c = ITGApplication.getApp().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static DrawerLayout drawer(HomeActivity home) {
        return home.findViewById(R.id.dl_layout);
    }

    /** Job 1: the four tabs, the badges from the sync, and leaving news clears its badge. */
    @Test
    public void bottomNavigation() {
        shadowOf(ITGApplication.getApp()).clearNextStartedActivities();
        ActivityController<HomeActivity> controller = settled(Robolectric.buildActivity(HomeActivity.class).setup());
        HomeActivity home = controller.get();
        // The badges fill in asynchronously, so the test waits until both are visible before
        // reading them.
        Host.waitFor(() -> badge(home, 0).getVisibility() == View.VISIBLE && badge(home, 1).getVisibility() == View.VISIBLE);
        // Both synced quizzes are open today; five active content rows are unread.
        assertEquals("2", badge(home, 0).getText().toString());
        assertEquals("5", badge(home, 1).getText().toString());
        assertEquals("Latest knowledge", home.getToolbar().getTitle().toString());

        tab(home, 2).performClick();
        settle();
        assertEquals("Products", home.getToolbar().getTitle().toString());
        assertTrue(home.getFragmentManager().findFragmentByTag(HomeActivity.TAG_HOME_FRAGMENT) instanceof ProductsFragment);
        // Leaving the news tab hides its badge, and a later resume does not bring it back.
        assertEquals(View.GONE, badge(home, 1).getVisibility());
        settled(controller.pause().resume()); // the badges reload on resume
        assertEquals(View.GONE, badge(home, 1).getVisibility());
        assertEquals("2", badge(home, 0).getText().toString());

        // recreate simulates a configuration change, and the selected products tab is restored.
        HomeActivity rotated = settled(controller.recreate()).get(); // keeps the products tab
        assertEquals("Products", rotated.getToolbar().getTitle().toString());
        tab(rotated, 1).performClick();
        settle();
        assertEquals("Latest knowledge", rotated.getToolbar().getTitle().toString());

        tab(rotated, 0).performClick();
        // The game tab starts GameActivity for a result instead of swapping a fragment.
        assertEquals(GameActivity.class.getName(), shadowOf(rotated).getNextStartedActivityForResult().intent.getComponent().getClassName());
        tab(rotated, 3).performClick();
        settleDrawer(rotated);
        // Tab 3 opens the drawer on the END side instead of switching content.
        assertTrue(drawer(rotated).isDrawerOpen(Gravity.END));
    }

    /** Job 2: hero logo, the rows the theme, profile and role enable, each opening its screen after the drawer closes. */
    @Test
    public void sideMenu() {
        HomeActivity home = home(null);
        // Consumes the onboarding article's start so the loop's checks begin from an empty queue.
        shadowOf(home).getNextStartedActivity(); // the onboarding article
        View menu = home.findViewById(R.id.f_side_menu);
        Host.waitFor(() -> ((ImageView) menu.findViewById(R.id.iv_hero_icon)).getDrawable() != null);
        int[] rows = {R.id.mi_my_performance, R.id.mi_my_rep, R.id.mi_my_orders, R.id.mi_my_rewards, R.id.mi_help_center};
        Class<?>[] screens = {PerformanceActivity.class, MyRepActivity.class, OrderHistoryActivity.class, AllGoActivity.class, FeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tab(home, 3).performClick();
            settleDrawer(home);
            assertTrue(drawer(home).isDrawerOpen(Gravity.END));
            menu.findViewById(rows[i]).performClick();
            // Nothing starts while the drawer is still open; the row's screen is launched only
            // after the drawer has closed.
            assertNull(shadowOf(home).getNextStartedActivity());
            settleDrawer(home);
            assertFalse(drawer(home).isDrawerOpen(Gravity.END));
            assertEquals(screens[i].getName(), nextStarted(home));
        }
        tab(home, 3).performClick();
        settleDrawer(home);
        menu.findViewById(R.id.mi_app_tour).performClick();
        settleDrawer(home);
        assertEquals(KnowledgeItemActivity.class.getName(), nextStarted(home));
        menu.findViewById(R.id.ib_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(home));
    }

    /** Job 3: the UI graph colours the toolbar, tabs and settings button; labels show the server's text. */
    @Test
    public void themeAndLabels() {
        // The theme was already set from the synced UI graph before Home opens.
        assertEquals(PRIMARY, ThemeManager.getInstance().getPrimaryColor());
        HomeActivity home = home(null);
        // The toolbar's first child is taken as the title TextView.
        assertEquals(PRIMARY, ((TextView) home.getToolbar().getChildAt(0)).getCurrentTextColor());
        TextView news = tab(home, 1).findViewById(R.id.tv_title);
        assertEquals("Latest news", news.getText().toString());
        assertEquals(PRIMARY, news.getCurrentTextColor());
        View menu = home.findViewById(R.id.f_side_menu);
        assertEquals("My rep", text(menu.findViewById(R.id.mi_my_rep), R.id.tv_label));
        assertEquals("App tour", text(menu.findViewById(R.id.mi_app_tour), R.id.tv_label));
        // A non-null colour filter shows the settings button has been tinted.
        assertNotNull(((ImageView) menu.findViewById(R.id.ib_settings)).getColorFilter());
    }

    /** A staff user (German, no PIN) after the account change: no owner rows; German labels, English where German lacks one. */
    @Test
    public void staffMenuAndLabels() throws Exception {
        // Running InitialLoadingActivity before and after the sign-in lets it notice the account
        // change; Host.sync then downloads the staff user's data.
        Robolectric.buildActivity(InitialLoadingActivity.class).create().start();
        Host.signIn("staff@example.com", "staff123");
        Robolectric.buildActivity(InitialLoadingActivity.class).create().start();
        Host.sync(new Bundle());
        HomeActivity home = home(null);
        View menu = home.findViewById(R.id.f_side_menu);
        for (int row : new int[]{R.id.mi_my_performance, R.id.mi_my_orders, R.id.mi_my_rewards}) {
            assertEquals(View.GONE, menu.findViewById(row).getVisibility());
        }
        assertEquals(View.VISIBLE, menu.findViewById(R.id.mi_my_rep).getVisibility());
        // The tab label comes from the German store, while the toolbar falls back to the English
        // text.
        assertEquals("Neuigkeiten", text(tab(home, 1), R.id.tv_title));
        assertEquals("Latest knowledge", home.getToolbar().getTitle().toString());
    }

    /** Job 4: each itg:// link reaches its screen or tab; an unknown link leaves Home as it is. */
    @Test
    public void deepLinks() {
        home(null); // opens the onboarding article once
        String[] links = {"itg://game/quiz_selector", "itg://game", "itg://latest_news/onboarding", "itg://my_connect/app_tour",
                "itg://my_connect/performance", "itg://my_connect/my_rep", "itg://my_connect/settings",
                "itg://my_connect/help_center", "itg://my_connect/my_profile"};
        Class<?>[] screens = {GameActivity.class, GameActivity.class, KnowledgeItemActivity.class, KnowledgeItemActivity.class,
                PerformanceActivity.class, MyRepActivity.class, SettingsActivity.class, FeedbackActivity.class, SettingsActivity.class};
        for (int i = 0; i < links.length; i++) {
            // Each link gets a fresh Home, and the link itself is the failure message, so a
            // failure names the link that broke.
            assertEquals(links[i], screens[i].getName(), nextStarted(home(links[i])));
        }
        HomeActivity products = home("itg://products");
        assertEquals("Products", products.getToolbar().getTitle().toString());
        HomeActivity article = home("itg://latest_news/article/a0N000000000001AAA");
        // An article link opens inside Home as a fragment rather than as a new activity.
        assertTrue(article.getFragmentManager().findFragmentByTag("tag.knowledge_item") instanceof KnowledgeItemFragment);
        ActivityController<HomeActivity> game = settled(Robolectric.buildActivity(HomeActivity.class,
                new Intent(ITGApplication.getApp(), HomeActivity.class).putExtra("_od", "itg://game")).setup());
        assertEquals(GameActivity.class.getName(), nextStarted(game.get()));
        // The restored state marks the link as handled, so a recreate starts nothing.
        assertNull(nextStarted(settled(game.recreate()).get())); // rotated, the link is not followed again
        HomeActivity unknown = home("itg://unknown");
        assertNull(nextStarted(unknown));
        // An unknown link starts nothing and leaves the default news tab showing.
        assertEquals("Latest knowledge", unknown.getToolbar().getTitle().toString());
    }

    /** Job 5: another user wipes the previous user's data before the new sync; the same user keeps it. */
    @Test
    public void accountChange() throws Exception {
        // Products exist after the first sync, and the same count must survive a sign-in by the
        // same user.
        int products = count(SyncContract.Products.CONTENT_URI);
        assertTrue(products > 0);
        Robolectric.buildActivity(InitialLoadingActivity.class).create().start();
        Host.signIn(Host.USER, Host.PASSWORD);
        Robolectric.buildActivity(InitialLoadingActivity.class).create().start();
        assertEquals(products, count(SyncContract.Products.CONTENT_URI));
        assertTrue(ThemeManager.getInstance().isThemeInitialized());

        Host.signIn("staff@example.com", "staff123");
        Robolectric.buildActivity(InitialLoadingActivity.class).create().start();
        // A different user clears products, content and the theme before any sync runs.
        assertEquals(0, count(SyncContract.Products.CONTENT_URI));
        assertEquals(0, count(SyncContract.Content.CONTENT_URI));
        assertFalse(ThemeManager.getInstance().isThemeInitialized());
        // A label missing from the store shows its own key.
        assertEquals("$CP_Home_Products", CustomLabelsManager.getLabel("$CP_Home_Products"));
        Host.sync(new Bundle());
        // The new user's sync fills the tables again.
        assertTrue(count(SyncContract.Products.CONTENT_URI) > 0);
    }

    /** Job 6: nested requests keep the spinner; a lost connection shows the error dialog. */
    @Test
    public void errorPath() {
        HomeActivity home = home(null);
        View spinner = home.findViewById(R.id.pb_spinner);
        String userId = home.getRestClient().getClientInfo().userId;
        // Arrays let the anonymous callbacks write results the test reads afterwards; -1 marks
        // that the posted check has not run yet.
        boolean[] done = new boolean[2];
        int[] afterFirst = {-1};
        home.executeSalesforceRequestWithProgress(new UserProfileRequest(1, userId), new SalesforceRequestCallback(home) {
            @Override
            public void onSuccess(RestRequest request, RestResponse response) {
                // Runs once this answer is handled, before the nested answer can come in.
                new Handler(Looper.getMainLooper()).post(() -> afterFirst[0] = spinner.getVisibility());
                // The second request starts inside the first one's callback, so the spinner has to
                // stay visible across the handoff.
                home.executeSalesforceRequestWithProgress(new UserProfileRequest(2, userId), new SalesforceRequestCallback(home) {
                    @Override
                    public void onSuccess(RestRequest request, RestResponse response) {
                        done[1] = true;
                    }
                }, false);
                done[0] = true;
            }
        }, false);
        // The spinner shows as soon as the request starts.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Host.waitFor(() -> done[1]);
        assertEquals(View.VISIBLE, afterFirst[0]);
        // Once both requests are done, the spinner is hidden.
        assertEquals(View.GONE, spinner.getVisibility());

        // Stopping the server makes the next request fail to connect.
        server.stop();
        server = null;
        home.executeSalesforceRequestWithProgress(new UserProfileRequest(3, userId), new SalesforceRequestCallback(home) {
            @Override
            public void onSuccess(RestRequest request, RestResponse response) {
            }
        }, false);
        // The failure reaches the UI asynchronously as a dialog fragment, so the test waits for it
        // to appear.
        Host.waitFor(() -> home.getFragmentManager().findFragmentByTag("alert_dialog_fragment") != null);
        assertDialog(home, "Error", "An unexpected error has occurred.");
        // The spinner is hidden on failure too, not only on success.
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** handleException: server error, unknown host and anything else each get their own title and message. */
    @Test
    public void errorDialogs() {
        HomeActivity home = home(null);
        // Each call replaces the dialog under the same fragment tag, and assertDialog reads the
        // latest one.
        home.handleException(new ServerError());
        assertDialog(home, "Server error", "The server could not handle the request. Please try again later.");
        home.handleException(new NoConnectionError(new UnknownHostException()));
        assertDialog(home, "Connection problems", "Please check your internet connection.");
        home.handleException(new IllegalStateException());
        assertDialog(home, "Error", "An unexpected error has occurred.");
    }

    private static void assertDialog(HomeActivity home, String title, String message) {
        // Settling lets the fragment transaction commit before the dialog is looked up by its tag.
        settle();
        Dialog dialog = ((DialogFragment) home.getFragmentManager().findFragmentByTag("alert_dialog_fragment")).getDialog();
        assertTrue(dialog.isShowing());
        // The title is read through the appcompat alertTitle id, and the message through the
        // framework's message id.
        assertEquals(title, text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(message, text(dialog.getWindow().getDecorView(), android.R.id.message));
    }
}
