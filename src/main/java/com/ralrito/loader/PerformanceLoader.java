/*
 * Loads the Performance snapshot from PerformancePreferences and reloads it whenever the Tray
 * preferences provider reports a change. The observer is registered on the provider's content URI
 * for this context on first start and unregistered on reset. The content resolver is fetched from
 * the context each time it is needed.
 */
package com.ralrito.loader;

import android.content.Context;
import android.database.ContentObserver;

import com.ralrito.data.Performance;
import com.ralrito.pref.PerformancePreferences;

import net.grandcentrix.tray.provider.TrayContract;

public class PerformanceLoader extends BaseAsyncTaskLoader<Performance> {

    private ContentObserver mObserver;

    public PerformanceLoader(Context context) {
        super(context);
    }

    @Override
    public Performance loadInBackground() {
        return new PerformancePreferences(getContext()).getPerformance();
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
            // Watches the whole Tray content URI with descendants, so a change to any stored
            // preference reloads the snapshot.
            getContext().getContentResolver().registerContentObserver(TrayContract.generateContentUri(getContext()), true, mObserver);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

}
