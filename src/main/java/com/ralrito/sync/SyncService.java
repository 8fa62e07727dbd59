/*
 * Hands the sync framework the binder of a single SyncAdapter, which the holder class creates
 * lazily on the first bind.
 */
package com.ralrito.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralrito.ITGApplication;

public class SyncService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return Holder.SYNC_ADAPTER.getSyncAdapterBinder();
    }

    private static class Holder {
        static final SyncAdapter SYNC_ADAPTER = new SyncAdapter(ITGApplication.getApp(), true, false);
    }
}
