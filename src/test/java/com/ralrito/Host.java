package com.ralrito;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import com.ralrito.sync.SyncHelper;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.ui.ItgLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The host's part in tests, and no more: the stand-in server on loopback, a user signing in through the SDK's form,
 * and Android's sync manager running the app's own SyncService for each requested sync.
 */
public final class Host {
    public static final String USER = "retailer@example.com";
    public static final String PASSWORD = "retailer123";

    private static Bundle lastRun;

    private Host() {
    }

    public static StandInServer startServer() {
        lastRun = null;
        // Robolectric gives each test a new Application but keeps the app's static singletons.
        try {
            Field labels = CustomLabelsManager.class.getDeclaredField("storage");
            labels.setAccessible(true);
            labels.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return StandInServer.start(8089);
    }

    /** The server started, the user signed in through the form and a full sync run. */
    public static StandInServer signInAndSync(String user, String password) throws Exception {
        StandInServer server = startServer();
        signIn(user, password);
        sync((Integer) null);
        return server;
    }

    /** Types the user name and password into the sign-in form and taps "Log in"; returns the form's controller. */
    public static ActivityController<ItgLoginActivity> signIn(String user, String password) {
        ActivityController<ItgLoginActivity> login = Robolectric.buildActivity(ItgLoginActivity.class).setup();
        ItgLoginActivity activity = login.get();
        ((EditText) activity.findViewById(android.R.id.text1)).setText(user);
        ((EditText) activity.findViewById(android.R.id.text2)).setText(password);
        activity.findViewById(android.R.id.button1).performClick();
        waitFor(() -> activity.isFinishing()
                || ((android.widget.TextView) activity.findViewById(android.R.id.message)).length() > 0);
        return login;
    }

    public static Account account() {
        return SyncHelper.createSyncAccount(ITGApplication.getApp());
    }

    /**
     * Runs one sync as Android's sync manager does with what SyncService binds to: a SyncAdapter, made here for this
     * test's Application (SyncService keeps the first one in a static holder), and its sync thread.
     */
    public static SyncResult sync(Bundle extras) throws Exception {
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                new SyncAdapter(ITGApplication.getApp(), true, false).getSyncAdapterBinder());
        CountDownLatch done = new CountDownLatch(1);
        SyncResult[] result = new SyncResult[1];
        // The sync manager runs as the system user; the adapter ignores other callers.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                done.countDown();
            }
        }, SyncHelper.AUTHORITY, account(), extras);
        ShadowBinder.reset();
        waitFor(() -> done.getCount() == 0);
        return result[0];
    }

    public static SyncResult sync(Integer action) throws Exception {
        Bundle extras = new Bundle();
        if (action != null) {
            extras.putSerializable("sync_action", action);
        }
        return sync(extras);
    }

    /** The sync the app asked for with ContentResolver.requestSync and the host has not run yet, or null. */
    public static Bundle requestedSync() {
        Account account = account();
        ShadowContentResolver.Status status = account == null ? null
                : ShadowContentResolver.getStatus(account, SyncHelper.AUTHORITY);
        // cancelSync empties the extras of the last request in place; each requestSync brings a new Bundle.
        return status == null || status.syncRequests == 0 || status.syncExtras == lastRun ? null : status.syncExtras;
    }

    /** Runs the sync that the app asked for since the last call, if any. */
    public static boolean runRequestedSync() {
        Bundle extras = requestedSync();
        if (extras == null) {
            return false;
        }
        lastRun = extras;
        try {
            sync(extras);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /** Lets the main looper and the other threads run until the condition holds (60 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 3000) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
