package com.ralrito;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Android's sync status calls that Robolectric leaves out. The host's sync manager (Host.runRequestedSync) runs each
 * requested sync at once: none waits, and no status listener fires. Registered for all tests in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowSyncStatus extends ShadowContentResolver {
    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return false;
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }
}
