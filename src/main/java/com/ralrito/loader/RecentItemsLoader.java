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
        try (Cursor c = getContentResolver().query(SyncContract.Products.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) items.add(productToRecentItem(Tables.TableProducts.cursorToProduct(c)));
        }
        try (Cursor c = getContentResolver().query(SyncContract.Content.CONTENT_URI, null, "is_active = ?", new String[]{"1"}, null)) {
            while (c.moveToNext()) items.add(contentToRecentItem(Tables.TableContent.cursorToContent(c)));
        }
        try (Cursor c = getContentResolver().query(SyncContract.Challenges.CONTENT_URI, null, "status = ? AND expire_date > ?",
                new String[]{"opened", String.valueOf(System.currentTimeMillis())}, null)) {
            while (c.moveToNext()) items.add(challengeToRecentItem(Tables.TableChallenges.cursorToChallenge(c)));
        }
        Collections.sort(items);
        return items;
    }
}
