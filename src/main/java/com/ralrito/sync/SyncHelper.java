/*
 * Starts, schedules and stops Android sync-framework runs for the provider authority, using an
 * Account built from the Salesforce SmartSync SDK's current user. Each sync method first rebuilds
 * that account and does nothing if it is null, except requestSync, which logs an error. The sync
 * bundle can carry an optional action and request id to the sync adapter.
 */
package com.ralrito.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.ralrito.util.L;
import com.salesforce.androidsdk.accounts.UserAccount;
import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.smartsync.app.SmartSyncSDKManager;

public class SyncHelper {

    /**
     * Every URI in SyncContract and every ContentResolver call here uses this authority, so it has
     * to match the one the provider and sync adapter are declared with.
     */
    public static final String AUTHORITY = "com.ralrito.sync.provider";

    /**
     * addPeriodicSync takes seconds, so 60 * 60 = 3600 s, which is one hour.
     */
    private static final long SYNC_INTERVAL_IN_SEC = 60 * 60; // 1 hour

    public static Account createSyncAccount(Context context) {
        SmartSyncSDKManager sdkManager = SmartSyncSDKManager.getInstance();
        UserAccountManager userAccountManager = sdkManager.getUserAccountManager();
        UserAccount curAccount = userAccountManager.getCurrentUser();
        return userAccountManager.buildAccount(curAccount);
    }

    public static void requestSync(Context context) {
        requestSync(null, context);
    }

    public static void requestSync(Integer syncAction, Context context) {
        requestSync(syncAction, null, context);
    }

    public static void requestSync(Integer syncAction, Integer requestId, Context context) {
        Bundle settingsBundle = new Bundle();
        // MANUAL makes the framework ignore backoff and the auto-sync setting, and EXPEDITED puts
        // this request ahead of others in the queue.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        if (syncAction != null) {
            // "sync_action" and "request_id" are the same key strings that SyncStatusReceiver uses
            // for its extras.
            settingsBundle.putSerializable("sync_action", syncAction);
        }
        if (requestId != null) {
            settingsBundle.putInt("request_id", requestId);
        }

        Account account = createSyncAccount(context);
        if (account == null) {
            L.logE("Can't perform requestSync because account is null!");
        } else {
            // Automatic syncing for this account and authority is switched on only while no sync
            // is running, before the request is queued.
            if (!ContentResolver.isSyncActive(account, AUTHORITY)) {
                ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
            }

            ContentResolver.requestSync(account, AUTHORITY, settingsBundle);
        }
    }

    public static void setPeriodicSync(Context context) {
        Account account = SyncHelper.createSyncAccount(context);
        if (account != null) {
            ContentResolver.addPeriodicSync(
                    account,
                    AUTHORITY,
                    Bundle.EMPTY,
                    SYNC_INTERVAL_IN_SEC);
        }
    }

    public static void stopSync(Context context) {
        Account account = createSyncAccount(context);
        if (account != null) {
            ContentResolver.cancelSync(account, AUTHORITY);
            // Removal matches on account, authority and extras, so it must pass the same
            // Bundle.EMPTY that setPeriodicSync registered.
            ContentResolver.removePeriodicSync(account, AUTHORITY, Bundle.EMPTY);
        }
    }

    public static void cancelSync(Context context) {
        Account account = createSyncAccount(context);
        if (account != null) {
            ContentResolver.cancelSync(account, AUTHORITY);
        }
    }
}
