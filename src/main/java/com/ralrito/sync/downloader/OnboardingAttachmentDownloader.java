/*
 * Fetches the image attachment for one onboarding content row that has no image path yet. It
 * decodes the image into the cache directory and sets that file's URI as image_path on the parent
 * content row. download looks up the attachment id, builds the update batch with download(id) and
 * then applies it. stop may be called from another thread. The volatile flag is checked before the
 * request, after the response and before each attachment, and a set flag throws
 * SyncInterruptedException before any batch is applied.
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

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.ITGApplication;
import com.ralrito.api.SalesforceRequest;
import com.ralrito.api.request.AttachmentRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.response.SalesforceResponse;
import com.ralrito.api.response.UrlData;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.database.Tables;
import com.ralrito.exception.SalesforceCommunicationException;
import com.ralrito.exception.SyncInterruptedException;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.ralrito.util.Util;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnboardingAttachmentDownloader extends SyncDownloader<Void> {
    private static final String TAG = OnboardingAttachmentDownloader.class.getSimpleName();

    private final RestClient mRestClient;
    private final String mUserId;
    private final SyncResult mSyncResult;
    private final ContentResolver mContentResolver;
    private final File cacheDirectory;
    private final int maxBitmapWidth;
    private final int maxBitmapHeight;
    private final boolean mIncludeToUss;
    /**
     * Set at the start of each download and used as the start time in the usage record.
     */
    private long startDate;

    /**
     * volatile so a stop call made on another thread is seen by the thread running download.
     */
    private volatile boolean mIsStopped;

    public OnboardingAttachmentDownloader(RestClient restClient, ObjectMapper mapper, String userId, SyncResult syncResult,
                                          ContentResolver contentResolver, boolean includeToUss) {
        super(mapper);
        this.mRestClient = restClient;
        this.mUserId = userId;
        this.mSyncResult = syncResult;
        this.mContentResolver = contentResolver;
        this.cacheDirectory = Util.getCacheDirectory();
        Point point = Util.getScreenSize(ITGApplication.getApp());
        this.maxBitmapWidth = point.x;
        this.maxBitmapHeight = point.y / 2;
        this.mIncludeToUss = includeToUss;
    }

    public void stop() {
        mIsStopped = true;
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, SyncInterruptedException {
        startDate = System.currentTimeMillis();
        // null when no onboarding row lacks an image; the value is still passed on to
        // download(id).
        String id = getContentAttachmentsId();
        ArrayList<ContentProviderOperation> batch = download(id);
        // Unlike ContentDownloader, the batch is applied and the change notified even when it is
        // empty.
        applyBatchAndNotifyChanges(batch);
        return null;
    }

    private void applyBatchAndNotifyChanges(ArrayList<ContentProviderOperation> batch)
            throws RemoteException, OperationApplicationException {
        mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
        mContentResolver.notifyChange(SyncContract.Content.CONTENT_FULL_SYNC_URI, null, false);
    }

    private ArrayList<ContentProviderOperation> download(String id) throws IOException, SyncInterruptedException {
        if (mIsStopped)
            throw new SyncInterruptedException();
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        List<String> idAsList = new ArrayList<>();
        idAsList.add(id);

        Request attachmentsRequest = new AttachmentRequest(2, mUserId, idAsList);
        // A blocking call sent straight through the client, so a stop during the request is only
        // noticed after it returns.
        RestResponse response = mRestClient.sendSync(new SalesforceRequest(Collections.singletonList(attachmentsRequest)));
        if (mIsStopped)
            throw new SyncInterruptedException();
        // The response text is kept for the log and for the crash report in the failure branch.
        String responseStr = response.toString();

        logResponse(response.getStatusCode(), responseStr);

        SalesforceResponse sr = parseResponse(attachmentsRequest, response);

        if (response.isSuccess() && "ok".equalsIgnoreCase(sr.getStatus())) {
            List<UrlData> urlData = sr.getResponses().get(0).getResponse().getUrlData();
            for (UrlData attachment : urlData) {
                if (mIsStopped)
                    throw new SyncInterruptedException();
                // Each attachment updates the content row whose id equals the attachment's parent
                // id.
                Uri attachmentUri = SyncContract.Content.CONTENT_URI.buildUpon()
                        .appendPath(attachment.getParentId())
                        .build();
                batch.add(ContentProviderOperation.newUpdate(attachmentUri)
                        .withValue("image_path", decodeBitmap(attachment))
                        .build()
                );
                mSyncResult.stats.numUpdates++;
            }
            L.log(TAG, "Attachment was downloaded");
            if (mIncludeToUss) {
                RestUtil.storeUSS(mUserId, attachmentsRequest, response, startDate, System.currentTimeMillis());
            }
        } else {
            L.logE(TAG, "Can't get Attachments!");
            // On failure the full response text goes to the crash report, usage is always
            // recorded, and an empty batch is returned.
            L.logToCrashlytics(new SalesforceCommunicationException(attachmentsRequest, response),
                    "Can't get Attachments! Response: " + responseStr);
            RestUtil.storeUSS(mUserId, attachmentsRequest, response, startDate, System.currentTimeMillis());
        }
        return batch;
    }

    private String decodeBitmap(UrlData urlData) {
        Bitmap bitmap = Util.convertBase64ToBitmap(urlData.getBody(), maxBitmapWidth, maxBitmapHeight);
        // The file is named after the parent id inside the cache directory, so a later download
        // for the same parent overwrites it.
        String filePath = String.format("%s/%s", cacheDirectory, urlData.getParentId());
        Util.saveBitmapToFile(bitmap, filePath);
        return "file://" + filePath;
    }

    private String getContentAttachmentsId() {
        String id = null;
        // Selects onboarding rows whose image_path is still NULL, with the type passed as a bound
        // argument.
        Cursor cursor = mContentResolver.query(SyncContract.Content.CONTENT_URI, null, "content_type = ? AND image_path IS NULL",
                new String[]{"Onboarding"}, null);
        if (cursor != null && cursor.getCount() > 0) {
            // Only the last row of the query result is used, so each run handles a single
            // attachment id.
            cursor.moveToLast();
            KnowledgeItem content = Tables.TableContent.cursorToContent(cursor);
            // Returns the row's attachment id, which is the id sent in the attachment request, not
            // the content id.
            id = content.getContentAttachmentId();
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }
}
