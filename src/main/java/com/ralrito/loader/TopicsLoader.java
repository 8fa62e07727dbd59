/*
 * Builds the topic list for the UI: all categories are read, only those referenced by at least one
 * active content item are kept, the survivors are sorted and an "All Latest" entry is put in
 * front. loadInBackground does this work off the main thread. onStartLoading registers one
 * observer on the full-sync and content URIs, and any change there calls onContentChanged, which
 * makes the loader reload. onReset unregisters that observer, so a later start registers it again.
 */
package com.ralrito.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.ralrito.data.Category;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loader that provide list of categories with active content. All other categories are filtered.
 * Also provide the 'All Latest' topic as the first item.
 * <p>
 * Registers for notifications about full sync and content changes.
 */
public class TopicsLoader extends BaseAsyncTaskLoader<List<Category>> {

    private final ContentResolver mContentResolver;
    /**
     * Null means no observer is registered; it is created once on the first start and cleared on
     * reset, so repeated starts never register it twice.
     */
    private ContentObserver mObserver;

    public TopicsLoader(Context context) {
        super(context);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public List<Category> loadInBackground() {
        return loadCategories();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (mObserver == null) {
            // With a null Handler, onChange runs directly on the thread that delivers the
            // notification rather than being posted to a looper.
            mObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    onContentChanged();
                }
            };
            // notifyForDescendants is true, so a change to any URI below either base URI also
            // triggers a reload.
            mContentResolver.registerContentObserver(SyncContract.Challenges.CONTENT_FULL_SYNC_URI, true, mObserver);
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

    /**
     * Two passes: the first fills an id-to-category map, and the second walks active content and
     * keeps the category for each item's topic id. Because the set holds the same instances taken
     * from the map, a category with many active items is kept once.
     */
    private List<Category> loadCategories() {
        Map<String, Category> allCategories = new HashMap<>();
        Set<Category> filteredCategories = new HashSet<>();
        Cursor topicsCursor = null, contentCursor = null;
        try {
            // Load all categories:
            topicsCursor = mContentResolver.query(
                    SyncContract.Topics.CONTENT_URI,
                    null, null, null, null
            );
            while (topicsCursor.moveToNext()) {
                Category category = Tables.TableTopics.cursorToTopic(topicsCursor);
                allCategories.put(category.getId(), category);
            }
            // Filter only with active news:
            final String selection = "is_active = ?";
            final String[] selectionArgs = new String[]{"1"};
            contentCursor = mContentResolver.query(
                    SyncContract.Content.CONTENT_URI,
                    null, selection, selectionArgs, null
            );
            while (contentCursor.moveToNext()) {
                KnowledgeItem item = Tables.TableContent.cursorToContent(contentCursor);
                Category category = allCategories.get(item.getTopicId());
                // Content whose topic id matches no loaded category is skipped.
                if (category != null) {
                    filteredCategories.add(category);
                }
            }
        } finally {
            if (topicsCursor != null) {
                topicsCursor.close();
            }
            if (contentCursor != null) {
                contentCursor.close();
            }
        }

        LinkedList<Category> categories = new LinkedList<>(filteredCategories);
        // Sorting happens before the "All Latest" entry is added, so that entry stays first. For
        // example, kept {B, A} becomes [All Latest, A, B], and with no active content the result
        // is only [All Latest].
        Collections.sort(categories);
        categories.addFirst(Category.createAllLatestCategory());
        return categories;
    }

}
