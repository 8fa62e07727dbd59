/*
 * Sends each stored feedback row to the server as a new Service_Request__c record. upload() walks
 * the Feedback provider rows, maps five feedback fields to record fields and sends one create
 * request per row through sendRequest. It then deletes that row by its _id and counts it in
 * mSyncResult. Null or unsuccessful responses are recorded through RestUtil.storeUSS, and so is
 * every response when mIncludeToUss is set.
 */
package com.ralrito.sync.uploader;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ralrito.api.request.common.RestRequestWrapper;
import com.ralrito.data.Feedback;
import com.ralrito.database.Tables;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads feedback to the server
 *
 */

public class FeedbackUploader extends SyncUploader<Void> {

    public static final String REQUEST_TYPE = "Service_Request__c";

    private static final String TAG = FeedbackUploader.class.getSimpleName();

    private final RestClient mRestClient;
    private final SyncResult mSyncResult;
    private final Context mContext;
    private final boolean mIncludeToUss;

    public FeedbackUploader(RestClient restClient, SyncResult syncResult, Context context,
            boolean includeToUss) {
        mRestClient = restClient;
        mSyncResult = syncResult;
        mContext = context;
        mIncludeToUss = includeToUss;
    }

    @Override
    public Void upload() throws IOException, InvalidBuildException {
        L.log(TAG, "Begin feedback uploading");

        // One start time serves every row, so each storeUSS record spans from the start of the
        // whole upload to the end of that row's send.
        long startDate = System.currentTimeMillis();
        Cursor c = null;

        try {
            c = mContext.getContentResolver().query(
                    SyncContract.Feedback.CONTENT_URI, null, null, null, null);

            while (c.moveToNext()) {
                ++mSyncResult.stats.numEntries;
                Feedback feedback = Tables.TableFeedback.cursorToFeedback(c);
                Map<String, Object> fields = new HashMap<>();
                fields.put("Account__c", feedback.getAccountId());
                fields.put("Subject__c", feedback.getSubject());
                fields.put("Description__c", feedback.getDescription());
                fields.put("Sub_Category__c", feedback.getSubCategory());
                fields.put("Category__c", feedback.getCategory());
                // The create request is fixed to API version v34.0 and uses the fields map as the
                // new record's values.
                RestRequest restRequest = RestRequest.getRequestForCreate("v34.0",
                        REQUEST_TYPE, fields);

                RestResponse response = sendRequest(mRestClient,
                        new RestRequestWrapper(restRequest, REQUEST_TYPE), TAG);

                L.log(TAG, "Feedback result has been uploaded. Id=" +
                        feedback.getDatabaseId());

                // The row is deleted by its local _id column, not by any value sent to the server.
                int id = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
                Uri deleteUri = SyncContract.Feedback.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(id)).build();
                mContext.getContentResolver().delete(deleteUri, null, null);
                ++mSyncResult.stats.numDeletes;

                // Checked once per row, so a run over several rows can add several storeUSS
                // records.
                if (mIncludeToUss || response == null || !response.isSuccess()) {
                    RestUtil.storeUSS(mRestClient.getClientInfo().userId, REQUEST_TYPE,
                            response, startDate, System.currentTimeMillis());
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when a send throws IOException or
            // InvalidBuildException.
            if (c != null) {
                c.close();
            }
        }

        L.log(TAG, "Feedback result uploading complete");

        return null;
    }
}
