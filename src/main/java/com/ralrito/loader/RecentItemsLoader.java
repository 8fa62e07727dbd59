/*
 * Runs three content-provider queries in turn, converts each row into a RecentItem through the
 * matching Tables helper, gathers them into one list and sorts it by RecentItem's own ordering.
 * Products are taken unfiltered, and content only where is_active is 1.
 */
package com.ralrito.loader;

import android.content.Context;
import android.database.Cursor;

import com.ralrito.data.RecentItem;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The notifications list: products, active content and open, unexpired challenges, newest first.
 */
public class RecentItemsLoader extends BaseRecentItemsLoader {

    public RecentItemsLoader(Context context) {
        super(context);
    }

    @Override
    public List<RecentItem> loadInBackground() {
        List<RecentItem> items = new ArrayList<>();
        Cursor productsCursor = null;
        Cursor contentCursor = null;
        Cursor challengesCursor = null;
        try {
            productsCursor = getContentResolver().query(SyncContract.Products.CONTENT_URI, null, null, null, null);
            while (productsCursor.moveToNext()) {
                items.add(productToRecentItem(Tables.TableProducts.cursorToProduct(productsCursor)));
            }
            contentCursor = getContentResolver().query(SyncContract.Content.CONTENT_URI, null, "is_active = ?", new String[]{"1"}, null);
            while (contentCursor.moveToNext()) {
                items.add(contentToRecentItem(Tables.TableContent.cursorToContent(contentCursor)));
            }
            // A challenge needs status opened and an expire_date later than the current time in
            // milliseconds, so one expiring exactly now is left out.
            challengesCursor = getContentResolver().query(SyncContract.Challenges.CONTENT_URI, null, "status = ? AND expire_date > ?",
                    new String[]{"opened", String.valueOf(System.currentTimeMillis())}, null);
            while (challengesCursor.moveToNext()) {
                items.add(challengeToRecentItem(Tables.TableChallenges.cursorToChallenge(challengesCursor)));
            }
        } finally {
            // The finally block closes every cursor opened so far even when a later query or
            // conversion throws; cursors not yet opened are still null and are skipped.
            if (productsCursor != null) {
                productsCursor.close();
            }
            if (contentCursor != null) {
                contentCursor.close();
            }
            if (challengesCursor != null) {
                challengesCursor.close();
            }
        }
        // One sort after all three sources are merged lets items interleave by their ordering
        // rather than stay grouped by source.
        Collections.sort(items);
        return items;
    }
}
