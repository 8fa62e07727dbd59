/*
 * Downloads the content items changed since the last sync and merges them into the local topics
 * and content tables through the content provider. download sends one request and, on an "ok"
 * reply, walks the returned items. If bodies were requested it decodes each item's embedded image
 * into the cache directory. It keys the items by id and builds one Category per distinct topic id.
 * handleTopics then merges and applies the topics batch, and handleContent does the same for
 * content. Both compare stored rows with the incoming maps, schedule updates, inserts and
 * deletions, and apply one batch each. Usage statistics are stored through RestUtil.storeUSS after
 * every failed request, and after a successful one only when enabled.
 */
package com.ralrito.sync.downloader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.ITGApplication;
import com.ralrito.api.request.ContentRequest;
import com.ralrito.api.request.IncludeBody;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.response.Datum;
import com.ralrito.api.response.SalesforceResponse;
import com.ralrito.api.response.TopicR;
import com.ralrito.api.response.UrlData;
import com.ralrito.data.Category;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.database.Tables;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.ralrito.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Void result is always null; all output goes to the content provider, the preferences and the
 * shared SyncResult counters.
 */
public class ContentDownloader extends SyncDownloader<Void> {
    private static final String TAG = ContentDownloader.class.getSimpleName();

    private final RestClient mRestClient;
    private final String mUserId;
    private final String mAccountId;
    /**
     * Shared with the caller; its stats counters are incremented for every scanned, updated,
     * inserted and deleted row.
     */
    private final SyncResult mSyncResult;
    private final CommonPreferences mPref;
    /**
     * Saved as the new-data sync time when this run inserts or skips at least one item with no
     * stored row.
     */
    private final long mStartSyncTime;
    /**
     * Sent in the request so the server limits the reply to changes after this time.
     */
    private final long mLastSyncTime;
    private final ContentResolver mContentResolver;

    /**
     * When INCLUDE_BODY, each item's image is decoded from the reply and its cache file path is
     * set on the item before merging.
     */
    private final IncludeBody mIncludeBody;

    /**
     * Images are scaled to fit the full screen width and half the screen height, computed once
     * here; a 1080x1920 screen gives bounds of 1080x960.
     */
    private final int maxBitmapWidth;
    private final int maxBitmapHeight;
    private final boolean mIncludeToUss;

    public ContentDownloader(RestClient restClient, ObjectMapper mapper, String userId, String accountId, SyncResult syncResult,
                             CommonPreferences pref, long startSyncTime, long lastSyncTime, ContentResolver contentResolver, IncludeBody includeBody,
                             boolean includeToUss) {
        super(mapper);
        this.mRestClient = restClient;
        this.mUserId = userId;
        this.mAccountId = accountId;
        this.mSyncResult = syncResult;
        this.mPref = pref;
        this.mStartSyncTime = startSyncTime;
        this.mLastSyncTime = lastSyncTime;
        this.mContentResolver = contentResolver;
        this.mIncludeBody = includeBody;
        Point point = Util.getScreenSize(ITGApplication.getApp());
        this.maxBitmapWidth = point.x;
        this.maxBitmapHeight = point.y / 2;
        this.mIncludeToUss = includeToUss;
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
        long startDate = System.currentTimeMillis();
        // The request carries the user, account, last sync time and body mode.
        Request contentRequest = new ContentRequest(2, mUserId, mAccountId, mLastSyncTime, mIncludeBody);
        RestResponse response = sendRequest(mRestClient, contentRequest, TAG);
        SalesforceResponse sr = parseResponse(contentRequest, response);

        // Parse Response
        if (response.isSuccess() && "ok".equalsIgnoreCase(sr.getStatus())) {
            // Only the first entry of the responses list is read, so a successful reply must
            // contain at least one.
            List<Datum> content = sr.getResponses().get(0).getResponse().getData();
            List<String> deletedContent = sr.getResponses().get(0).getResponse().getDeletedData();
            File cacheDirectory = Util.getCacheDirectory();
            Map<String, Datum> contentMap = new HashMap<>();
            Map<String, Category> categoryMap = new HashMap<>();
            for (Datum contentItem : content) {
                if (mIncludeBody == IncludeBody.INCLUDE_BODY) {
                    // decodeBitmap returns an empty string when no attachment belongs to this
                    // item, so image_path is never null here.
                    contentItem.setImagePath(decodeBitmap(sr.getResponses().get(0).getResponse().getUrlData(), contentItem.getId(),
                            cacheDirectory));
                }
                // A repeated id overwrites the earlier item, so the last occurrence wins.
                contentMap.put(contentItem.getId(), contentItem);
                if (contentItem.getTopic() != null) {
                    String topicId = contentItem.getTopic().getId();
                    // The first item seen for a topic id defines its Category, and only that item
                    // triggers the image preload.
                    if (!categoryMap.containsKey(topicId)) {
                        categoryMap.put(topicId, new Category(contentItem));
                        // The image is requested with no listener, and nothing here waits for or
                        // uses the result.
                        ImageLoader.getInstance().loadImage(contentItem.getTopic().getImageUrl(), null);
                    }
                }
            }
            // Topics are merged and applied in their own batch before the content batch is built.
            handleTopics(categoryMap);
            handleContent(contentMap, deletedContent);
            // On success, usage stats are recorded only when enabled; the error branch below
            // always records them.
            if (mIncludeToUss) {
                RestUtil.storeUSS(mUserId, contentRequest, response, startDate, System.currentTimeMillis());
            }
        } else {
            L.logE("ContentRequest error: " + sr.getAttributedMessage());
            RestUtil.storeUSS(mUserId, contentRequest, response, startDate, System.currentTimeMillis());
        }
        return null;
    }

    private String decodeBitmap(List<UrlData> attachments, String id, File cacheDirectory) {
        for (UrlData attachment : attachments) {
            if (attachment.getParentId().equals(id)) {
                Bitmap bitmap = Util.convertBase64ToBitmap(attachment.getBody(), maxBitmapWidth, maxBitmapHeight);
                Util.saveBitmapToFile(bitmap, cacheDirectory + "/" + id);
                return "file://" + cacheDirectory + "/" + id;
            }
        }
        return "";
    }

    /**
     * Consumes topicMap: matched entries are removed while scanning, and what remains is inserted.
     * Stored topics missing from the map are never deleted.
     */
    private void handleTopics(Map<String, Category> topicMap) throws RemoteException, OperationApplicationException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // Compare stored topics with incoming entries
        Cursor c = null;

        try {
            c = mContentResolver.query(SyncContract.Topics.CONTENT_URI, null, null, null, null);
            while (c.moveToNext()) {
                // Counts every stored topic row examined, whether or not it matches.
                mSyncResult.stats.numEntries++;

                Category category = Tables.TableTopics.cursorToTopic(c);
                Category match = topicMap.get(category.getId());

                if (match != null) {
                    // Entry exists. Remove from entry map to prevent insert later.
                    topicMap.remove(category.getId());
                    // Check to see if the entry needs to be updated
                    Uri existingUri = SyncContract.Topics.CONTENT_URI.buildUpon()
                            .appendPath(category.getId())
                            .build();
                    // Category.equals decides whether a matched topic changed; equal rows get no
                    // operation.
                    if (category.equals(match)) {
                        L.log(TAG, "No action: " + existingUri);
                    } else {
                        L.log(TAG, "Scheduling update: topicUri=" + existingUri);
                        // The update rewrites all four columns, including id, from the incoming
                        // topic.
                        batch.add(ContentProviderOperation.newUpdate(existingUri)
                                .withValue("id", match.getId())
                                .withValue("name", match.getName())
                                .withValue("image_url", match.getImageUrl())
                                .withValue("color", match.getColor())
                                .build()
                        );
                        mSyncResult.stats.numUpdates++;
                    }
                }
            }
        } finally {
            // closeCursor runs in finally, so the cursor is released even if reading a row throws.
            closeCursor(c);
        }

        // Add new items
        for (Category topic : topicMap.values()) {
            Log.i(TAG, "Scheduling insert: topic_id=" + topic.getId());
            batch.add(ContentProviderOperation.newInsert(SyncContract.Topics.CONTENT_URI)
                    .withValue("id", topic.getId())
                    .withValue("name", topic.getName())
                    .withValue("image_url", topic.getImageUrl())
                    .withValue("color", topic.getColor())
                    .build()
            );
            mSyncResult.stats.numInserts++;
        }

        // An empty batch skips both applyBatch and the change notification.
        if (batch.isEmpty()) {
            L.log(TAG, "Topics already up-to-date.");
        } else {
            L.log(TAG, "Merge solution ready. Applying batch update");
            // applyBatch runs the operations in list order against the provider authority given
            // here.
            mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
            // Passing false for syncToNetwork keeps this notification from requesting another sync
            // upload.
            mContentResolver.notifyChange(SyncContract.Topics.CONTENT_FULL_SYNC_URI, null, false);
        }
    }

    /**
     * Builds a single batch in a fixed order: deletions, then updates of changed stored rows, then
     * inserts of active new items. contentMap is consumed the same way as in handleTopics.
     */
    private void handleContent(Map<String, Datum> contentMap, List<String> deletedData) throws RemoteException,
            OperationApplicationException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // Handle deletions first
        for (String deletedId : deletedData) {
            // Deletions are scheduled by id without checking whether a stored row exists.
            Uri contentUri = SyncContract.Content.CONTENT_URI.buildUpon()
                    .appendPath(deletedId)
                    .build();
            L.log(TAG, "Scheduling deletion: contentUri=" + contentUri);
            batch.add(ContentProviderOperation.newDelete(contentUri).build());
            // Counts scheduled deletions, not rows actually removed.
            mSyncResult.stats.numDeletes++;
        }

        // Compare stored content with incoming entries
        Cursor c = null;

        try {
            c = mContentResolver.query(SyncContract.Content.CONTENT_URI, null, null, null, null);
            while (c.moveToNext()) {
                mSyncResult.stats.numEntries++;

                KnowledgeItem knowledgeItem = Tables.TableContent.cursorToContent(c);
                Datum match = contentMap.get(knowledgeItem.getId());

                if (match != null) {
                    // Entry exists. Remove from entry map to prevent insert later.
                    contentMap.remove(knowledgeItem.getId());
                    // Check to see if the entry needs to be updated
                    Uri existingUri = SyncContract.Content.CONTENT_URI.buildUpon()
                            .appendPath(knowledgeItem.getId())
                            .build();
                    // KnowledgeItem.equals against the incoming Datum decides whether the stored
                    // row needs an update.
                    if (knowledgeItem.equals(match)) {
                        L.log(TAG, "No action: " + existingUri);
                    } else {
                        TopicR topicR = match.getTopic();
                        // An item without a topic stores an empty topic_name.
                        String topicName = topicR == null ? "" : topicR.getName();
                        L.log(TAG, "Scheduling update: contentUri=" + existingUri);
                        batch.add(ContentProviderOperation.newUpdate(existingUri)
                                .withValue("id", match.getId())
                                .withValue("name", match.getName())
                                .withValue("topic_id", match.getTopicId())
                                .withValue("topic_name", topicName)
                                .withValue("attachment_id", match.getContentAttachmentId())
                                .withValue("image_path", match.getImagePath())
                                .withValue("media_path", match.getMediaPath())
                                .withValue("publish_time", getTime(match))
                                .withValue("body", match.getBody())
                                .withValue("header", match.getHeader())
                                .withValue("is_active", match.isContentActive())
                                .withValue("content_type", match.getContentType())
                                .build()
                        );
                        mSyncResult.stats.numUpdates++;
                    }
                }
            }
        } finally {
            closeCursor(c);
        }

        // Add new items
        for (Datum match : contentMap.values()) {
            // Only new rows are filtered by the active flag; updates to existing rows above are
            // applied even when the item is inactive.
            if (!match.isContentActive()) {
                Log.i(TAG, "Skipped inactive content: id=" + match.getId());
            } else {
                Log.i(TAG, "Scheduling insert: content_id=" + match.getId());
                TopicR topicR = match.getTopic();
                String topicName = topicR == null ? "" : topicR.getName();
                batch.add(ContentProviderOperation.newInsert(SyncContract.Content.CONTENT_URI)
                        .withValue("id", match.getId())
                        .withValue("name", match.getName())
                        .withValue("topic_id", match.getTopicId())
                        .withValue("topic_name", topicName)
                        .withValue("attachment_id", match.getContentAttachmentId())
                        .withValue("image_path", match.getImagePath())
                        .withValue("media_path", match.getMediaPath())
                        .withValue("publish_time", getTime(match))
                        .withValue("body", match.getBody())
                        .withValue("header", match.getHeader())
                        .withValue("is_active", match.isContentActive())
                        .withValue("content_type", match.getContentType())
                        .build()
                );
                mSyncResult.stats.numInserts++;
            }
        }

        // Whatever is left in the map had no stored row, including skipped inactive items. For
        // example, with 3 incoming items, 2 already stored and 1 new but inactive, the map keeps 1
        // entry and the time is set although nothing is inserted.
        if (!contentMap.isEmpty()) {
            mPref.setNewDataSyncTime(mStartSyncTime);
        }

        if (batch.isEmpty()) {
            L.log(TAG, "Content already up-to-date.");
        } else {
            L.log(TAG, "Merge solution ready. Applying batch update");
            mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
            mContentResolver.notifyChange(SyncContract.Content.CONTENT_FULL_SYNC_URI, null, false);
        }
    }

    /**
     * Returns the created date in epoch milliseconds, or a null Long so the publish_time column
     * receives null.
     */
    private Long getTime(Datum match) {
        return match.getCreatedDate() != null ? match.getCreatedDate().getTime() : null;
    }
}
