/*
 * Builds a Notifications object from three row counts: surveys whose date window includes now,
 * content rows matching the activity, opened and topic conditions, and every product row. Each
 * count runs its own query and reads only the cursor's row count. Like the other loaders, it
 * registers one content observer on first start for the challenge and content full-sync URIs and
 * drops it on reset.
 */
package com.ralrito.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.ralrito.data.Notifications;
import com.ralrito.sync.SyncContract;

public class NotificationQuantityLoader extends BaseAsyncTaskLoader<Notifications> {

    private final ContentResolver mContentResolver;

    private ContentObserver mObserver;

    public NotificationQuantityLoader(Context context) {
        super(context);
        mContentResolver = context.getContentResolver();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (mObserver == null) {
            mObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    onContentChanged();
                }
            };
            mContentResolver.registerContentObserver(SyncContract.Challenges.CONTENT_FULL_SYNC_URI, true, mObserver);
            mContentResolver.registerContentObserver(SyncContract.Content.CONTENT_FULL_SYNC_URI, true, mObserver);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        if (mObserver != null) {
            mContentResolver.unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * The three queries run in sequence; an exception from any of them propagates and no partly
     * filled object is returned.
     */
    @Override
    public Notifications loadInBackground() {
        Notifications notifications = new Notifications();
        notifications.setQuizzes(getNewQuizzes());
        notifications.setContent(getNewContent());
        notifications.setProducts(getNewProducts());
        return notifications;
    }

    /**
     * Counts all rows of the products table with no filter; a null cursor from the resolver gives
     * 0.
     */
    private int getNewProducts() {
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    SyncContract.Products.CONTENT_URI, null, null, null, null);
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * A survey counts when start_date <= now <= due_date. For example, at time 500 a survey with
     * start 400 and due 500 counts, and one with due 499 does not. The two bounds read the clock
     * separately, so they can differ slightly.
     */
    private int getNewQuizzes() {
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    SyncContract.Survey.CONTENT_URI,
                    null,
                    "due_date >= ? AND start_date <= ?",
                    new String[]{
                            String.valueOf(System.currentTimeMillis()),
                            String.valueOf(System.currentTimeMillis())
                    },
                    null);
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Counts content rows matching the three bound conditions on topic, activity and opened flag;
     * a null cursor gives 0.
     */
    private int getNewContent() {
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    SyncContract.Content.CONTENT_URI,
                    null,
                    "topic_id <> ? AND is_active = ? AND was_opened = ?",
                    new String[]{"NULL", "1", "0"},
                    null);
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

}
