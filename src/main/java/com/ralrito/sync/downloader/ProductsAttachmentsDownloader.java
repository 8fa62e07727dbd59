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

/**
 * Download logic for products.
 */
public class ProductsAttachmentsDownloader extends SyncDownloader<Void> {

    private static final String TAG = ProductsAttachmentsDownloader.class.getSimpleName();

    private final RestClient mRestClient;
    private final ContentResolver mContentResolver;
    /**
     * Decoding bounds are half the screen width and height, taken once in the constructor.
     */
    private final int maxBitmapWidth;
    private final int maxBitmapHeight;
    private final File cacheDirectory;
    private final String mUserId;
    private final SyncResult mSyncResult;
    /**
     * Volatile so a stop() call from another thread is seen by the thread running download.
     */
    private volatile boolean mIsStopped;
    /**
     * Set once per download and shared by every group, so each storeUSS call spans from the start
     * of the whole download.
     */
    private long startDate;
    private final boolean mIncludeToUss;

    public ProductsAttachmentsDownloader(RestClient restClient, ObjectMapper objectMapper, String userId,
                                         SyncResult syncResult, ContentResolver contentResolver, boolean includeToUss) {
        super(objectMapper);
        mRestClient = restClient;
        mUserId = userId;
        mSyncResult = syncResult;
        mContentResolver = contentResolver;
        cacheDirectory = Util.getCacheDirectory();
        Point screenSize = Util.getScreenSize(ITGApplication.getApp());
        maxBitmapWidth = screenSize.x / 2;
        maxBitmapHeight = screenSize.y / 2;
        mIncludeToUss = includeToUss;
    }

    public void stop() {
        mIsStopped = true;
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, SyncInterruptedException {
        startDate = System.currentTimeMillis();
        List<String> contentAttachmentIds = getProductsAttachmentsIds();

        List<String> idsBunch = new ArrayList<>();
        // With fewer than three ids everything goes in one request; an empty list is still sent.
        if (contentAttachmentIds.size() < 3) {
            applyBatchAndNotifyChanges(downloadBunch(contentAttachmentIds));
        } else {
            for (int i = 0; i < contentAttachmentIds.size(); i++){
                if (mIsStopped) throw new SyncInterruptedException();
                idsBunch.add(contentAttachmentIds.get(i));
                // A group is sent when it reaches three ids or at the last index, e.g. 7 ids are
                // sent at i = 2, 5 and 6 as groups of 3, 3 and 1.
                if ((idsBunch.size() != 0 && idsBunch.size() % 3 == 0) ||
                        (contentAttachmentIds.size() == i + 1)) {
                    applyBatchAndNotifyChanges(downloadBunch(idsBunch));
                    idsBunch.clear();
                }
            }
        }
        return null;
    }

    /**
     * Applies the batch even when empty, then notifies the products full-sync URI with no sync to
     * the network.
     */
    private void applyBatchAndNotifyChanges(ArrayList<ContentProviderOperation> batch) throws RemoteException, OperationApplicationException {
        mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
        mContentResolver.notifyChange(SyncContract.Products.CONTENT_FULL_SYNC_URI, null, false);
    }

    private ArrayList<ContentProviderOperation> downloadBunch(List<String> ids) throws IOException, SyncInterruptedException {
        if (mIsStopped) throw new SyncInterruptedException();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        Request request = new AttachmentRequest(3,
                mUserId, ids);
        // Sent straight through the REST client as a one-element SalesforceRequest instead of the
        // base class sendRequest.
        RestResponse response = mRestClient.sendSync(new SalesforceRequest(Collections.singletonList(request)));
        // Checked again after the network call so a stop during the request discards its result.
        if (mIsStopped) throw new SyncInterruptedException();
        String responseData = response.toString();
        logResponse(response.getStatusCode(), responseData);
        SalesforceResponse salesforceResponse = parseResponse(request, response);
        // Needs both an HTTP success and an "ok" status (any case); otherwise the failure is
        // logged, reported and recorded, and an empty batch is returned.
        if (response.isSuccess() && "ok".equalsIgnoreCase(salesforceResponse.getStatus())) {
            List<UrlData> data = salesforceResponse.getResponses().get(0).getResponse().getUrlData();
            // Consumes the list from its end, so updates are built in reverse order.
            while (!data.isEmpty()) {
                if (mIsStopped) throw new SyncInterruptedException();
                UrlData attachment = data.remove(data.size() - 1);
                // The product row is addressed by appending the attachment's parent id to the
                // products URI.
                Uri productUri = SyncContract.Products.CONTENT_URI.buildUpon().appendPath(attachment.getParentId()).build();
                batch.add(ContentProviderOperation.newUpdate(productUri)
                        .withValue("product_image", decodeBitmap(attachment))
                        .build());
                mSyncResult.stats.numUpdates++;
            }
            L.log(TAG, "Bunch of attachments was downloaded: " + ids.size());

            if (mIncludeToUss) {
                RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
            }
        } else {
            L.logE(TAG, "Can't get Attachments!");
            L.logToCrashlytics(new SalesforceCommunicationException(request, response),
                    "Can't get Attachments! Response: " + responseData);
            RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
        }


        return batch;
    }

    private String decodeBitmap(UrlData urlData) {
        Bitmap bitmap = Util.convertBase64ToBitmap(urlData.getBody(), maxBitmapWidth, maxBitmapHeight);
        String filePath = String.format("%s/%s", cacheDirectory, urlData.getParentId());
        Util.saveBitmapToFile(bitmap, filePath);
        bitmap.recycle();
        return "file://" + filePath;
    }

    private List<String> getProductsAttachmentsIds() {
        List<String> attachmentIds = new ArrayList<>();
        Cursor query = null;
        try {
            // Selects products with a non-empty attachment id and an empty or null image, so a
            // rerun after a stop only fetches what is still missing.
            query = mContentResolver.query(SyncContract.Products.CONTENT_URI, null, "attachment_id != '' AND (" +
                    "product_image = '' OR product_image IS NULL)", null, null);
            while (query.moveToNext()) {
                attachmentIds.add(query.getString(query.getColumnIndexOrThrow("attachment_id")));
            }
        } finally {
            // The cursor is closed in finally even when the query or a column lookup throws.
            if (query != null) {
                query.close();
            }
        }
        return attachmentIds;
    }

}
