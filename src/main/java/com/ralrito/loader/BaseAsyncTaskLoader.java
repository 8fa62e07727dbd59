/*
 * The cached result mData is shared by delivery, start, cancel and reset: deliverResult swaps it
 * in, onStartLoading reuses it, and onCanceled and onReset release whatever is no longer it.
 * Releasing only closes Cursors; results of other types are just dropped.
 */
package com.ralrito.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

/**
 * Keeps the last result, hands it out again on start and reloads when there is none or the
 * content changed meanwhile. A replaced or reset Cursor result is closed.
 */
public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private T mData;

    public BaseAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        // A result arriving after reset has no receiver, so it is released at once and not cached.
        if (isReset()) {
            release(data);
            return;
        }
        T old = mData;
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // Redelivering the same object, as onStartLoading does, must not close the cursor that was
        // just handed out.
        if (old != data) {
            release(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // A null result counts as no data, so it is loaded again on every start.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(T data) {
        if (data != mData) {
            release(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        release(mData);
        mData = null;
    }

    private void release(T data) {
        if (data instanceof Cursor) {
            closeCursor((Cursor) data);
        }
    }

    protected static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
