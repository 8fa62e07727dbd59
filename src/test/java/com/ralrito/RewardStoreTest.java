/*
 * Robolectric tests of the reward store and the push landing page, run against a local server on
 * port 8089. The shared step is storePage. It reads the URL that the store's WebView last loaded
 * and checks that it is the points login page with a Token query parameter. It then fetches that
 * page over HTTP, so the assertions can read what the server returned for that token. The landing
 * page tests drive the push presenter activity directly with different intent extras.
 */
package com.ralrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.ralrito.data.Profile;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.AllGoActivity;
import com.ralrito.ui.GameActivity;
import com.ralrito.ui.HomeActivity;
import com.renmelia.etpushsdk.ETLandingPagePresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RewardStoreTest {
    /**
     * Kept in a field so tearDown can stop it even when an assertion fails. It stays null in tests
     * that start no server, and it is set to null once a test has stopped the server itself.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private static String storePage(AllGoActivity store) throws IOException {
        WebView web = store.findViewById(R.id.wv_content);
        // The WebView loads after setup returns, so the URL is read only after the wait on it has
        // seen a non-null value.
        Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8089/allgo/points/login.aspx?Token="));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // For statuses of 400 and above, getInputStream throws, so the error stream is read
        // instead; this keeps an error page readable as text like any other.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void rewardStoreOpensWithTheTokenForTheUsersPin() throws Exception {
        server = Host.signInAndSync(Host.USER, Host.PASSWORD);
        assertTrue(storePage(Screens.fromDrawer(R.id.mi_my_rewards, AllGoActivity.class)).contains("Sam Patel"));

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(game).clickMenuItem(R.id.mi_reward_store);
        // The same store is reached from the game screen's options menu; next() builds the
        // activity that the click asked to start.
        assertTrue(storePage(Screens.next(AllGoActivity.class)).contains("Points to spend: 180"));

        SettingsPreferences prefs = new SettingsPreferences(game);
        Profile profile = prefs.getProfile();
        // After the stored PIN is changed, the store still opens but with an empty Token
        // parameter, and the server answers that with the session error checked below.
        profile.setAllGoPin("1234");
        prefs.putProfile(profile);
        AllGoActivity store = Robolectric.buildActivity(AllGoActivity.class).setup().get();
        assertTrue(storePage(store).contains("Session expired or invalid"));
        assertTrue(shadowOf((WebView) store.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("Token="));

        // No token at all (the call fails): the error dialog, not the page.
        server.stop();
        server = null;
        AllGoActivity failed = Robolectric.buildActivity(AllGoActivity.class).setup().get();
        WebView web = failed.findViewById(R.id.wv_content);
        // The wait ends on either outcome, so the null check below runs only once the dialog is
        // showing or a page has been loaded.
        Host.waitFor(() -> StartApp.dialog(failed, "alert_dialog_fragment") != null || shadowOf(web).getLastLoadedUrl() != null);
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void profileWithoutPinHasNoRewardStore() throws Exception {
        // A second account: for it the drawer row is GONE and the game menu item is invisible, so
        // neither entry point to the store is offered.
        server = Host.signInAndSync("staff@example.com", "staff123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.mi_my_rewards).getVisibility());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertFalse(shadowOf(game).getOptionsMenu().findItem(R.id.mi_reward_store).isVisible());
    }

    /**
     * Builds the presenter with a title extra and a URL under the given key, and returns the root
     * view of its content. The tests rely on that root holding the button at index 0 and, when a
     * URL was found, the WebView at index 1.
     */
    private static ViewGroup landingPage(String key, String url) {
        Intent push = new Intent(ITGApplication.getApp(), ETLandingPagePresenter.class).putExtra("_m", "New offers").putExtra(key, url);
        ETLandingPagePresenter page = Robolectric.buildActivity(ETLandingPagePresenter.class, push).setup().get();
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void pushLandingPageShowsItsUrlWithDoneButton() {
        ViewGroup page = landingPage("_x", "http://127.0.0.1:8089/offers");
        assertEquals("http://127.0.0.1:8089/offers", shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
        // Clicking the first child, the done button, must finish the activity.
        page.getChildAt(0).performClick();
        assertTrue(((android.app.Activity) page.getContext()).isFinishing());
        page = landingPage("_od", "http://127.0.0.1:8089/news");
        assertEquals("http://127.0.0.1:8089/news", shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());

        // A key the presenter does not read leaves it with no URL: the title carries the message
        // and only the button is laid out.
        page = landingPage("other", null);
        assertEquals("No website URL found in payload.", ((android.app.Activity) page.getContext()).getTitle().toString());
        assertEquals(1, page.getChildCount());
        assertTrue(page.getChildAt(0) instanceof Button);
        // An intent with no extras at all gives the same title.
        ETLandingPagePresenter bare = Robolectric.buildActivity(ETLandingPagePresenter.class).setup().get();
        assertEquals("No website URL found in payload.", bare.getTitle().toString());
    }
}
