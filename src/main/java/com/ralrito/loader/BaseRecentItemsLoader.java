/*
 * Abstract background loader of RecentItem lists that reloads when the challenge or content sync
 * URIs change. It gives subclasses converters that map products, challenges and knowledge items
 * onto the common RecentItem shape. The observer is created and registered on the first
 * onStartLoading and unregistered in onReset, so one start registers it once. Subclasses supply
 * loadInBackground and query through getContentResolver.
 */
package com.ralrito.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;

import com.ralrito.R;
import com.ralrito.data.Challenge;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.data.Product;
import com.ralrito.data.RecentItem;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.Util;

import java.util.List;

public abstract class BaseRecentItemsLoader extends BaseAsyncTaskLoader<List<RecentItem>> {

    private final ContentResolver mContentResolver;

    /**
     * Null until the first start and null again after reset; this null check keeps onStartLoading
     * from registering the observer twice.
     */
    private ContentObserver mObserver;

    public BaseRecentItemsLoader(Context context) {
        super(context);
        mContentResolver = context.getContentResolver();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Registered for descendants (true), so a change reported on any child of either full-sync
        // URI calls onContentChanged. That call reloads a started loader or marks a stopped one
        // for a later reload.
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
     * Products use a fixed localized label as the title and their last sync time as the timestamp;
     * a null name becomes an empty string.
     */
    protected RecentItem productToRecentItem(Product product) {
        return new RecentItem(
                getContext().getString(R.string.notification__product),
                Util.returnEmptyIfNull(product.getName()),
                product.getImage(),
                product.getLastSync(),
                product.getStatus(),
                product);
    }

    /**
     * Challenges have no image and no separate header, so the name fills both text fields and the
     * publish time serves as the timestamp.
     */
    protected RecentItem challengeToRecentItem(Challenge challenge) {
        return new RecentItem(
                Util.returnEmptyIfNull(challenge.getName()),
                Util.returnEmptyIfNull(challenge.getName()),
                null,
                challenge.getPublishTime(),
                challenge.getStatus(),
                challenge);
    }

    /**
     * Knowledge items put their header first and their name second, and null values in either
     * become empty strings.
     */
    protected RecentItem contentToRecentItem(KnowledgeItem content) {
        return new RecentItem(
                Util.returnEmptyIfNull(content.getHeader()),
                Util.returnEmptyIfNull(content.getName()),
                content.getImagePath(),
                content.getPublishTime(),
                content.getStatus(),
                content);
    }

    protected ContentResolver getContentResolver() {
        return mContentResolver;
    }

}
