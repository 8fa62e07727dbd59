/*
 * Drives the app's start-up under Robolectric against a local server that is started before each
 * test and stopped after it. With no account, the launcher sends the user to the login form. After
 * sign-in, the launcher syncs custom labels and shows a confirm dialog; accepting it loads the
 * profile, requests a full sync and then opens home. The warning helper brings each later test to
 * that confirm dialog. Dialogs are found by fragment tag, and StartApp.next reads the intent an
 * activity started.
 */
package com.ralrito;

import static com.ralrito.StartApp.dialog;
import static com.ralrito.StartApp.message;
import static com.ralrito.StartApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncStatusReceiver;
import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.InitialLoadingActivity;
import com.ralrito.ui.ItgLoginActivity;
import com.ralrito.util.CustomLabelsManager;

import com.salesforce.androidsdk.rest.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String NEW_USER = "new@example.com";   // a retailer whose profile has no language yet
    private static final String NEW_PASSWORD = "new123";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so sign-ins and profile data from one test do not leak
        // into the next.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartSignsInThroughTheForm() {
        // setup() takes the launcher through create, start and resume; with no account yet it
        // starts the login form, which next() reads from the started intent.
        Activity launcher = Robolectric.buildActivity(InitialLoadingActivity.class).setup().get();
        assertEquals(ItgLoginActivity.class.getName(), next(launcher).getComponent().getClassName());
        // A wrong password must leave an error text in the dialog's message view and add no
        // account to the account manager.
        ItgLoginActivity refused = Host.signIn(Host.USER, "wrong").get();
        assertTrue(((TextView) refused.findViewById(android.R.id.message)).length() > 0);
        assertNull(Host.account());
        ItgLoginActivity accepted = Host.signIn(Host.USER, Host.PASSWORD).get();
        assertNotNull(Host.account());
        // A successful sign-in returns to the launcher rather than going straight to home, so the
        // launcher runs the loading steps.
        assertEquals(InitialLoadingActivity.class.getName(), next(accepted).getComponent().getClassName());
    }

    @Test
    public void afterSignInLoadsProfileSyncsAndOpensHome() throws Exception {
        Activity loading = warning(Host.USER, Host.PASSWORD);
        // The labels sync in warning() leaves some texts missing, so the launcher asks before
        // continuing.
        assertEquals("Some texts could not be loaded. Continue anyway?", message(loading, "confirm_dialog_fragment"));
        StartApp.click(loading, "confirm_dialog_fragment", DialogInterface.BUTTON_POSITIVE);
        // The profile request runs asynchronously after the confirm, so the test waits until the
        // preferences hold a profile before reading its language.
        Host.waitFor(() -> new SettingsPreferences(loading).getProfile() != null);
        assertEquals("en_US", new SettingsPreferences(loading).getProfile().getLanguage());
        // Runs the full sync the launcher requested; the welcome alert appears only once that sync
        // reports its finish.
        StartApp.runRequestedSync();
        Host.waitFor(() -> dialog(loading, "alert_dialog_fragment") != null);
        ProgressBar bar = loading.findViewById(R.id.pb_progress_horizontal);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A finished sync leaves the horizontal bar visible at its full value of 100.
        assertEquals(100, bar.getProgress());
        assertNull(dialog(loading, "no_internet_connection_dialog"));
        assertEquals("Welcome! Your outlet's data is ready.", message(loading, "alert_dialog_fragment"));
        StartApp.click(loading, "alert_dialog_fragment", DialogInterface.BUTTON_POSITIVE);
        // Home is built from the intent the launcher started, so whatever extras the launcher put
        // there reach it.
        Activity home = Robolectric.buildActivity(HomeActivity.class, next(loading)).setup().get();
        Host.waitFor(() -> true);
        List<String> texts = StartApp.texts(home.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Latest knowledge", "Latest news", "New Northway pack design")));
        // A shown text still containing the $CP_ marker would mean a label reference was left
        // unresolved on the home screen.
        assertFalse(texts.toString(), texts.toString().contains("$CP_"));
    }

    @Test
    public void emptyWelcomeLabelOpensHome() {
        Activity loading = warning(Host.USER, Host.PASSWORD);
        StartApp.click(loading, "confirm_dialog_fragment", DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> Host.requestedSync() != null);
        // The sync adapter's finish, the server having sent an empty welcome label.
        CustomLabelsManager.getStorage().putLabel("CP_Welcome_Message", "");
        // Broadcasting SYNC_FINISH directly plays the end of a sync without running one; with an
        // empty welcome label the launcher skips the alert and finishes itself.
        SyncStatusReceiver.send(loading, SyncStatusReceiver.SyncStatus.SYNC_FINISH);
        Host.waitFor(loading::isFinishing);
        assertEquals(HomeActivity.class.getName(), next(loading).getComponent().getClassName());
    }

    @Test
    public void profileWithoutLanguageGetsTheDeviceLanguage() throws Exception {
        Activity loading = warning(NEW_USER, NEW_PASSWORD);
        StartApp.click(loading, "confirm_dialog_fragment", DialogInterface.BUTTON_POSITIVE);
        StartApp.runRequestedSync();
        // A profile with no language takes Locale.getDefault().toString(), for example en_US under
        // the default test locale.
        assertEquals(Locale.getDefault().toString(), new SettingsPreferences(loading).getProfile().getLanguage());
    }

    @Test
    public void noNetworkShowsDialogAndSendsNothing() throws Exception {
        Activity loading = warning(NEW_USER, NEW_PASSWORD);
        // Clearing the active network info makes the device look offline before the confirm button
        // is pressed.
        shadowOf((ConnectivityManager) loading.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int[] sent = new int[1];
        // Counts every request queued on the shared Volley queue from here on; the one-element
        // array lets the lambda change the count.
        RestClient.getSharedQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent[0]++;
        });
        StartApp.click(loading, "confirm_dialog_fragment", DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> dialog(loading, "no_internet_connection_dialog") != null);
        // Only the profile request, which skips the connection check; the language update is held back.
        assertEquals(1, sent[0]);
        // While offline, the launcher must not request a sync.
        assertNull(Host.requestedSync());
    }

    /** Signs in and starts the launcher; returns it once it shows the login warning after the custom-labels sync. */
    private static Activity warning(String user, String password) {
        Host.signIn(user, password);
        Activity loading = Robolectric.buildActivity(InitialLoadingActivity.class).setup().get();
        // Runs the custom-labels sync the launcher requested at start; the confirm dialog appears
        // only after it completes.
        StartApp.runRequestedSync();
        Host.waitFor(() -> dialog(loading, "confirm_dialog_fragment") != null);
        return loading;
    }
}
