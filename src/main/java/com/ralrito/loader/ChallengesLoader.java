/*
 * Loads the open, unexpired challenges and marks on each one whether its related content item is
 * among the active content. It first reads all active content into a map keyed by id. It then
 * queries the challenges and checks each challenge's related content id against that map. A
 * content observer registered on first start and removed on reset reloads the loader when
 * challenge or content sync data changes.
 */
package com.ralrito.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.ralrito.data.Challenge;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengesLoader extends BaseAsyncTaskLoader<List<Challenge>> {

    private final ContentResolver mContentResolver;

    /**
     * Created lazily in onStartLoading and cleared in onReset, so registration happens once per
     * start-reset cycle.
     */
    private ContentObserver mObserver;

    public ChallengesLoader(Context context) {
        super(context);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public List<Challenge> loadInBackground() {
        return loadChallenges();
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

    private List<Challenge> loadChallenges() {
        // Only the ids matter for the lookup below; a later row with the same id replaces an
        // earlier one.
        Map<String, KnowledgeItem> knowledgeMap = new HashMap<>();
        List<Challenge> challenges = new ArrayList<>();
        Cursor contentCursor = null;
        Cursor challengesCursor = null;
        try {
            // Only active content counts as available, so inactive items never enter the map.
            contentCursor = mContentResolver.query(SyncContract.Content.CONTENT_URI,
                    null,
                    "is_active = ?",
                    new String[]{"1"},
                    null);


            while (contentCursor.moveToNext()) {
                KnowledgeItem item = Tables.TableContent.cursorToContent(contentCursor);
                knowledgeMap.put(item.getId(), item);
            }


            // Keeps challenges whose status is opened and whose expire_date is greater than the
            // current time in milliseconds. For example, at now = 1000 a challenge expiring at
            // 1000 is dropped and one expiring at 1001 is kept.
            challengesCursor = mContentResolver.query(SyncContract.Challenges.CONTENT_URI,
                    null,
                    "status = ? AND expire_date > ?",
                    new String[]{
                            "opened",
                            String.valueOf(System.currentTimeMillis())
                    },
                    null);

            while (challengesCursor.moveToNext()) {
                Challenge challenge = Tables.TableChallenges.cursorToChallenge(challengesCursor);

                // A challenge whose related content is missing or inactive is marked false.
                challenge.setRelatedContentAvailable(knowledgeMap.containsKey(challenge.getRelatedContentId()));

                challenges.add(challenge);
            }
        } finally {
            // Both cursors are closed even when a query or a row conversion throws; either one may
            // still be null if its query never ran.
            if (contentCursor != null) {
                contentCursor.close();
            }
            if (challengesCursor != null) {
                challengesCursor.close();
            }
        }
        return challenges;
    }

}
