/*
 * Loads active knowledge items, optionally limited to one topic, and attaches to each item the
 * first open, unexpired challenge that refers to it. Content rows are read first. The challenges
 * are then collected into a list and searched linearly for each item. The observer registered on
 * first start watches the challenge full-sync URI and the content URI, including descendants, and
 * triggers a reload when either changes; onReset removes it.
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
import java.util.List;

public class KnowledgeLoader extends BaseAsyncTaskLoader<List<KnowledgeItem>> {

    private final ContentResolver mContentResolver;
    /**
     * Null means all topics; a non-null value adds a topic_id condition to the content query.
     */
    private final String topicId;

    private ContentObserver mObserver;

    public KnowledgeLoader(Context context, String topicId) {
        super(context);
        mContentResolver = context.getContentResolver();
        this.topicId = topicId;

    }

    @Override
    public List<KnowledgeItem> loadInBackground() {
        return loadContent();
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
            // Observes Content.CONTENT_URI itself, not the content full-sync URI that the other
            // loaders here watch.
            mContentResolver.registerContentObserver(SyncContract.Content.CONTENT_URI, true, mObserver);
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

    private List<KnowledgeItem> loadContent() {
        List<KnowledgeItem> knowledgeList = new ArrayList<>();
        // The selection and its arguments must stay in step. With a topic, "is_active = ? AND
        // topic_id = ?" binds {"1", topicId}; without one, "is_active = ?" binds only {"1"}.
        String selection = "is_active = ?";
        selection += (topicId == null ? "" : " AND topic_id = ?");

        String[] selectionArgs;
        if (topicId == null) {
            selectionArgs = new String[]{"1"};
        } else {
            selectionArgs = new String[]{"1", topicId};
        }

        Cursor contentCursor = null;
        Cursor challengesCursor = null;
        try {
            contentCursor = mContentResolver.query(SyncContract.Content.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null);


            while (contentCursor.moveToNext()) {
                knowledgeList.add(Tables.TableContent.cursorToContent(contentCursor));
            }


            // Uses the same open and not-yet-expired filter as the challenges list, compared
            // against the current time in milliseconds.
            challengesCursor = mContentResolver.query(SyncContract.Challenges.CONTENT_URI,
                    null,
                    "status = ? AND expire_date > ?",
                    new String[]{
                            "opened",
                            String.valueOf(System.currentTimeMillis())
                    },
                    null);
            List<Challenge> challenges = new ArrayList<>();

            while (challengesCursor.moveToNext()) {
                challenges.add(Tables.TableChallenges.cursorToChallenge(challengesCursor));
            }


            // Each item is set explicitly, and set to null when no challenge refers to it.
            for (KnowledgeItem item : knowledgeList) {
                item.setChallenge(findChallenge(challenges, item.getId()));
            }

        } finally {
            if (contentCursor != null) {
                contentCursor.close();
            }
            if (challengesCursor != null) {
                challengesCursor.close();
            }
        }

        return knowledgeList;
    }

    /**
     * Linear scan that returns the first challenge, in query order, whose related content id
     * equals contentId, or null if none does. The total cost grows with items times challenges.
     * contentId is the receiver of equals, so it must not be null; challenge ids may be null.
     */
    private Challenge findChallenge(List<Challenge> challenges, String contentId) {
        for (Challenge challenge : challenges) {
            if (contentId.equals(challenge.getRelatedContentId())) {
                return challenge;
            }
        }
        return null;
    }
}
