/*
 * Helpers shared by the Robolectric tests for reaching screens the way the app does and for
 * reading what the local server kept. Screens are chained: a click or a drawer row asks Android to
 * start an activity, and next() takes that recorded intent, checks its class and builds the
 * activity from it. idle() runs the paused main looper between steps, so posted work and delayed
 * callbacks get to run. text, label, dialog and positive read and press views on whatever screen
 * the last step returned. rest and its two wrappers send requests with the current user's auth
 * token, so a user must already be signed in.
 */
package com.ralrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrito.ui.HomeActivity;
import com.ralrito.util.CustomLabelsManager;
import com.salesforce.androidsdk.smartsync.app.SmartSyncSDKManager;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Reaching screens as the app does, and the stand-in server's REST API for checking what it kept. */
final class Screens {
    static void idle() {
        // Advances the main looper by one second of virtual time, running every message that falls
        // due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Builds and starts the activity that was last asked for (once a server answer has asked), as Android would. */
    static <T extends Activity> T next(Class<T> type) {
        idle();
        // The start request may come from a server answer that arrives later, so the intent is
        // taken only after the wait sees one queued. getNextStartedActivity also removes it, so
        // the next call sees the following start.
        Host.waitFor(() -> shadowOf(ITGApplication.getApp()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(ITGApplication.getApp()).getNextStartedActivity();
        // Fails when the app started a different screen than the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent so that its extras reach the activity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T click(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return next(type);
    }

    /** Home, its "My Connect" tab, which opens the drawer, then a row of the drawer. */
    static <T extends Activity> T fromDrawer(int id, Class<T> type) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.bn_navigation)).getChildAt(0)).getChildAt(3).performClick();
        settleDrawer(home);
        // Drops intents queued while Home was being built, so that next() picks up the one started
        // by the drawer row.
        shadowOf(ITGApplication.getApp()).clearNextStartedActivities();
        home.findViewById(id).performClick();
        settleDrawer(home);
        return next(type);
    }

    /** Runs the drawer's animation frames, which Robolectric does not draw. */
    static void settleDrawer(HomeActivity home) {
        // 50 steps of 20 ms give the drawer one second of frames; computeScroll advances its
        // scroll on each step.
        for (int i = 0; i < 50; i++) {
            home.findViewById(R.id.dl_layout).computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static String text(Object in, int id) {
        // Accepts an activity, a dialog or a view, so rows inside a container can be read the same
        // way; any other type fails on the View cast.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static String label(String key) {
        return CustomLabelsManager.getLabel(key);
    }

    /**
     * Handles both the framework and the support library alert dialog, because the two share no
     * type that has getButton.
     */
    static void positive(Dialog d) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    static Dialog dialog(Activity a, String tag) {
        // Dialog fragments are added through a posted transaction, so the looper runs first. A
        // missing tag fails with the tag as the message.
        idle();
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getDialog();
    }

    /** The stand-in server's REST API as the signed-in user: a SOQL query, or a PATCH with a JSON body. */
    static String rest(String path, String patch) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/services/data/v34.0/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer "
                + SmartSyncSDKManager.getInstance().getUserAccountManager().getCurrentUser().getAuthToken());
        if (patch != null) {
            // The update goes out as a POST because HttpURLConnection rejects PATCH as a method
            // name; setMarketSetting puts _HttpMethod=PATCH in the path for the server to read.
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(patch.getBytes(StandardCharsets.UTF_8));
            }
            // Requiring 204 makes a rejected update fail the test instead of returning quietly.
            assertEquals(204, c.getResponseCode());
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String query(String soql) throws IOException {
        // The query is URL-encoded because SOQL contains spaces, quotes and equals signs.
        return rest("query?q=" + URLEncoder.encode(soql, "UTF-8"), null);
    }

    static void setMarketSetting(String json) throws IOException {
        rest("sobjects/CP_AppMarketSettings__c/a0P000000000001AAA?_HttpMethod=PATCH", json);
    }
}
