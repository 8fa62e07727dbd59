package com.ralrito;

import static com.ralrito.StartApp.dialog;
import static com.ralrito.StartApp.message;
import static com.ralrito.StartApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.InitialLoadingActivity;
import com.ralrito.ui.ItgLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartSignsInThroughTheForm() {
        Activity launcher = Robolectric.buildActivity(InitialLoadingActivity.class).setup().get();
        assertEquals(ItgLoginActivity.class.getName(), next(launcher).getComponent().getClassName());
        ItgLoginActivity refused = Host.signIn(Host.USER, "wrong").get();
        assertTrue(((TextView) refused.findViewById(android.R.id.message)).length() > 0);
        assertNull(Host.account());
        ItgLoginActivity accepted = Host.signIn(Host.USER, Host.PASSWORD).get();
        assertNotNull(Host.account());
        assertEquals(InitialLoadingActivity.class.getName(), next(accepted).getComponent().getClassName());
    }

    @Test
    public void afterSignInLoadsProfileSyncsAndOpensHome() throws Exception {
        Host.signIn(Host.USER, Host.PASSWORD);
        Activity loading = Robolectric.buildActivity(InitialLoadingActivity.class).setup().get();
        StartApp.runRequestedSync();
        Host.waitFor(() -> dialog(loading, "confirm_dialog_fragment") != null);
        assertEquals("Some texts could not be loaded. Continue anyway?", message(loading, "confirm_dialog_fragment"));
        StartApp.click(loading, "confirm_dialog_fragment", DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> new SettingsPreferences(loading).getProfile() != null);
        assertEquals("en_US", new SettingsPreferences(loading).getProfile().getLanguage());
        StartApp.runRequestedSync();
        Host.waitFor(() -> dialog(loading, "alert_dialog_fragment") != null);
        ProgressBar bar = loading.findViewById(R.id.pb_progress_horizontal);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(100, bar.getProgress());
        assertEquals("Welcome! Your outlet's data is ready.", message(loading, "alert_dialog_fragment"));
        StartApp.click(loading, "alert_dialog_fragment", DialogInterface.BUTTON_POSITIVE);
        Activity home = Robolectric.buildActivity(HomeActivity.class, next(loading)).setup().get();
        Host.waitFor(() -> true);
        List<String> texts = StartApp.texts(home.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Latest knowledge", "Latest news", "New Northway pack design")));
        assertFalse(texts.toString(), texts.toString().contains("$CP_"));
    }
}
