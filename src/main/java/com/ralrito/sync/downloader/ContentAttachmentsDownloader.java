/*
 * Fills in missing images for local content rows by fetching their attachments from the Salesforce
 * REST API. getContentAttachmentsIds lists the attachment ids of rows that have an attachment but
 * no image path. download sends them in requests of at most three ids. Each bunch is decoded,
 * saved as a file in the cache directory and written back as the row's image_path before the next
 * bunch is requested. stop() may be called from another thread; the volatile flag is checked
 * between ids and around each request, throwing SyncInterruptedException, and bunches already
 * applied stay in place.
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

public class ContentAttachmentsDownloader extends SyncDownloader<Void> {

  private static final String TAG = ContentAttachmentsDownloader.class.getSimpleName();

  private final RestClient mRestClient;
  private final String mUserId;
  private final SyncResult  mSyncResult;
  /**
   * Directory where decoded images are written, one file per parent id.
   */
  private final File cacheDirectory;
  private final int      maxBitmapWidth;
  private final int      maxBitmapHeight;
  private volatile boolean mIsStopped;

  private final ContentResolver mContentResolver;
  private final boolean mIncludeToUss;
  /**
   * Set once per download and reused by every storeUSS call, so each records a span from the start
   * of the whole download rather than from the start of its own bunch.
   */
  private long startDate;

  public ContentAttachmentsDownloader(RestClient restClient, ObjectMapper objectMapper, String userId,
                                      SyncResult syncResult, ContentResolver contentResolver,
                                      boolean includeToUssAnalytics) {
    super(objectMapper);
    mRestClient = restClient;
    mUserId = userId;
    mSyncResult = syncResult;
    mContentResolver = contentResolver;
    cacheDirectory = Util.getCacheDirectory();
    Point sizeScreen = Util.getScreenSize(ITGApplication.getApp());
    // Bitmaps are bounded by the full screen width and half the screen height; a 1080×1920 screen
    // gives 1080×960.
    maxBitmapWidth = sizeScreen.x;
    maxBitmapHeight = sizeScreen.y / 2;
    mIncludeToUss = includeToUssAnalytics;

  }

  public void stop() {
    mIsStopped = true;
  }

  @Override
  public Void download() throws IOException, RemoteException, OperationApplicationException, SyncInterruptedException {
    startDate = System.currentTimeMillis();
    final List<String> contentAttachmentsIds = getContentAttachmentsIds();
    List<String> attachmentsCollection = new ArrayList<>();
    ArrayList<ContentProviderOperation> batch;

    // Fewer than three ids, including none, go out as a single request and one batch.
    if (contentAttachmentsIds.size() < 3) {
      batch = downloadBunch(contentAttachmentsIds);
      applyBatchAndNotifyChanges(batch);
    } else {
      for (int i = 0; i < contentAttachmentsIds.size(); i++) {
        if (mIsStopped) {
          throw new SyncInterruptedException();
        }
        // Ids accumulate until three are held or the last id is reached. Example: seven ids flush
        // after indexes 2, 5 and 6, giving bunches of three, three and one.
        attachmentsCollection.add(contentAttachmentsIds.get(i));
        // download in bunches of three, plus the remainder after the last id
        if (attachmentsCollection.size() != 0 && attachmentsCollection.size() % 3 == 0 ||
            contentAttachmentsIds.size() == i + 1) {
          batch = downloadBunch(attachmentsCollection);
          applyBatchAndNotifyChanges(batch);
          // Each bunch is applied before the next request, so an interruption keeps the results of
          // earlier bunches.
          attachmentsCollection.clear();
        }
      }
    }

    return null;
  }

  private void applyBatchAndNotifyChanges(ArrayList<ContentProviderOperation> batch) throws RemoteException,
      OperationApplicationException {
    // Called even with an empty batch, as happens after a failed request.
    mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
    mContentResolver.notifyChange(SyncContract.Content.CONTENT_FULL_SYNC_URI, null, false);
  }

  private ArrayList<ContentProviderOperation> downloadBunch(final List<String> attachmentsIds)
      throws IOException, SyncInterruptedException {
    // The stop flag is checked before the request, after it returns, and before each attachment,
    // so a stop during a slow call takes effect as soon as the call comes back.
    if (mIsStopped) {
      throw new SyncInterruptedException();
    }

    final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
    final Request attachmentsRequest = new AttachmentRequest(2, mUserId, attachmentsIds);
    final RestResponse response =
        mRestClient.sendSync(new SalesforceRequest(Collections.singletonList(attachmentsRequest)));
    if (mIsStopped) {
      throw new SyncInterruptedException();
    }
    final String responseStr = response.toString();
    logResponse(response.getStatusCode(), responseStr);
    final SalesforceResponse sr = parseResponse(attachmentsRequest, response);
    // Success needs both an HTTP success and a status equal to ok in any letter case; otherwise
    // the batch stays empty and no row changes.
    if (response.isSuccess() && "ok".equalsIgnoreCase(sr.getStatus())) {
      final List<UrlData> urlData = sr.getResponses().get(0).getResponse().getUrlData();
      Uri contentUri;
      for (final UrlData attachment : urlData) {
        if (mIsStopped) {
          throw new SyncInterruptedException();
        }
        // Rows are addressed by the attachment's parent id, appended to the content URI, not by
        // the attachment id used in the request.
        contentUri = SyncContract.Content.CONTENT_URI.buildUpon().appendPath(attachment.getParentId()).build();
        batch.add(ContentProviderOperation.newUpdate(contentUri).withValue("image_path",
            decodeBitmap(attachment)).build());
        mSyncResult.stats.numUpdates++;
      }
      L.log(TAG, "Bunch of attachments was downloaded: " + attachmentsIds.size());
      if (mIncludeToUss) {
        RestUtil.storeUSS(mUserId, attachmentsRequest, response, startDate, System.currentTimeMillis());
      }
    } else {
      L.logE(TAG, "Can't get Attachments!");
      L.logToCrashlytics(new SalesforceCommunicationException(attachmentsRequest, response),
          "Can't get Attachments! Response: " + responseStr);
      // Failed requests always reach storeUSS; successful ones do so only when mIncludeToUss is
      // set.
      RestUtil.storeUSS(mUserId, attachmentsRequest, response, startDate, System.currentTimeMillis());
    }

    return batch;
  }

  private String decodeBitmap(UrlData attachment) {
    final Bitmap bitmap = Util.convertBase64ToBitmap(attachment.getBody(), maxBitmapWidth, maxBitmapHeight);
    final String filePath = String.format("%s/%s", cacheDirectory.toString(), attachment.getParentId());
    Util.saveBitmapToFile(bitmap, filePath);
    return "file://" + filePath;
  }

  private List<String> getContentAttachmentsIds() {
    List<String> result = new ArrayList<>();

    Cursor cursor = null;
    try {
      // Picks rows with a non-empty attachment id and an image path that is empty or null, so rows
      // already filled by an earlier run are not fetched again.
      final String selection = "attachment_id != '' AND (image_path = '' OR image_path IS NULL)";
      cursor = mContentResolver.query(SyncContract.Content.CONTENT_URI, null, selection, null, null);

      while (cursor.moveToNext()) {
        result.add(cursor.getString(cursor.getColumnIndexOrThrow("attachment_id")));

      }
    } finally {
      // Closed in finally and guarded for null, so a failing query or read does not leak the
      // cursor.
      if (cursor != null) cursor.close();
    }
    return result;
  }

}
