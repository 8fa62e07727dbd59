/*
 * Sends and receives sync-status broadcasts under one action string, passing the status, an
 * optional sync action, a request id and progress as extras. Senders call the static send methods.
 * Callers register an instance built with a listener, using getIntentFilter. onReceive then sends
 * each status to its matching listener callback.
 */
package com.ralrito.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SyncStatusReceiver extends BroadcastReceiver {

    public static final String INTENT_FILTER_ACTION = "com.ralrito.sync.sync_status";

    public static final String EXTRA_SYNC_STATUS = "sync_status";
    public static final String EXTRA_SYNC_ACTION = "sync_action";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_PROGRESS = "extra_progress";

    public enum SyncStatus {
        SYNC_START,
        SYNC_FINISH,
        SYNC_PROGRESS,
        SYNC_ERROR
    }

    public interface SyncStatusListener {
        void onSyncStart(Intent intent);
        void onSyncFinish(Intent intent);
        void onSyncProgress(int percent);
        void onSyncError(Intent intent);
    }

    private final SyncStatusListener listener;

    public SyncStatusReceiver(SyncStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast must carry EXTRA_SYNC_STATUS; when it is missing the value is null, and
        // the enum switch throws NullPointerException.
        SyncStatus syncStatus = (SyncStatus) intent.getSerializableExtra(EXTRA_SYNC_STATUS);
        switch (syncStatus) {
            case SYNC_START:
                listener.onSyncStart(intent);
                break;
            case SYNC_FINISH:
                listener.onSyncFinish(intent);
                break;
            case SYNC_PROGRESS:
                // A missing progress extra reads as 0.
                int progress = intent.getIntExtra(EXTRA_PROGRESS, 0);
                listener.onSyncProgress(progress);
                break;
            case SYNC_ERROR:
                listener.onSyncError(intent);
                break;
        }
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(INTENT_FILTER_ACTION);
    }

    public static void send(Context context, SyncStatus syncStatus, Integer syncAction) {
        send(context, syncStatus, syncAction, null);
    }

    public static void send(Context context,
                     SyncStatus syncStatus,
                     Integer syncAction,
                     Integer requestId) {
        // The Integer arguments are stored as Serializable extras, null included, so readers must
        // use getSerializableExtra, not getIntExtra.
        Intent intent = new Intent(INTENT_FILTER_ACTION);
        intent.putExtra(EXTRA_SYNC_STATUS, syncStatus);
        intent.putExtra(EXTRA_SYNC_ACTION, syncAction);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        // The broadcast goes to every receiver registered for INTENT_FILTER_ACTION, not only to
        // one local component.
        context.sendBroadcast(intent);
    }

    public static void send(Context context, SyncStatus syncStatus) {
        send(context, syncStatus, null);
    }

    public static void sendProgress(Context context, int progress) {
        // Progress broadcasts carry only the status and the percentage, with no sync action or
        // request id.
        Intent intent = new Intent(INTENT_FILTER_ACTION);
        intent.putExtra(EXTRA_SYNC_STATUS, SyncStatus.SYNC_PROGRESS);
        intent.putExtra(EXTRA_PROGRESS, progress);
        context.sendBroadcast(intent);
    }
}
