/*
 * Pushes locally stored quiz scores to the server by updating the matching Activity__c record.
 * upload() walks the QuizScore provider rows and sends one update per row, keyed by the quiz id,
 * with Status__c set to Completed and the scored points. It then deletes the local row and counts
 * it in mSyncResult. storeUSS records each null or unsuccessful response, and every response when
 * mIncludeToUss is set.
 */
package com.ralrito.sync.uploader;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.ralrito.R;
import com.ralrito.api.request.common.RestRequestWrapper;
import com.ralrito.data.QuizScore;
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
 * Uploads quiz result to the server
 *
 */

public class QuizResultsUploader extends SyncUploader<Void> {

    public static final String REQUEST_TYPE = "Activity__c";

    private static final String TAG = QuizResultsUploader.class.getSimpleName();

    private final RestClient mRestClient;
    private final SyncResult mSyncResult;
    private final Context mContext;
    private final boolean mIncludeToUss;

    public QuizResultsUploader(RestClient restClient, SyncResult syncResult, Context context,
            boolean includeToUss) {
        mRestClient = restClient;
        mSyncResult = syncResult;
        mContext = context;
        mIncludeToUss = includeToUss;
    }

    @Override
    public Void upload() throws IOException, InvalidBuildException {
        L.log(TAG, "Begin quiz result uploading");

        // Shared by all rows, so each storeUSS record starts at the beginning of the whole upload.
        long startDate = System.currentTimeMillis();
        Cursor c = null;

        try {
            c = mContext.getContentResolver().query(
                    SyncContract.QuizScore.CONTENT_URI, null, null, null, null);

            while (c.moveToNext()) {
                ++mSyncResult.stats.numEntries;
                QuizScore quizScore = Tables.TableQuizScores.cursorToQuizResult(c);

                Map<String, Object> fields = new HashMap<>();
                // Status is always the literal Completed; only the points come from the stored
                // score.
                fields.put("Status__c", "Completed");
                fields.put("Points_Scored__c", quizScore.getPointScoredC());

                // The API version comes from the app's string resource rather than a literal, and
                // getQuizId() selects the server record to update.
                RestRequest restRequest = RestRequest.getRequestForUpdate(
                        mContext.getString(R.string.api_version), REQUEST_TYPE,
                        quizScore.getQuizId(), fields);

                RestResponse response = sendRequest(mRestClient,
                        new RestRequestWrapper(restRequest, REQUEST_TYPE), TAG);

                L.log(TAG, "Quiz result has been uploaded. QuizId=" +
                        quizScore.getQuizId());

                int id = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
                Uri deleteUri = SyncContract.QuizScore.CONTENT_URI.buildUpon()
                        .appendPath(Integer.toString(id)).build();
                mContext.getContentResolver().delete(deleteUri, null, null);
                ++mSyncResult.stats.numDeletes;

                // With mIncludeToUss false, three rows where one response fails produce one
                // storeUSS record; with it true, they produce three.
                if (mIncludeToUss || response == null || !response.isSuccess()) {
                    RestUtil.storeUSS(mRestClient.getClientInfo().userId, REQUEST_TYPE,
                            response, startDate, System.currentTimeMillis());
                }
            }
        } finally {
            // Runs in finally so the cursor is closed even when a send throws.
            closeCursor(c);
        }

        L.log(TAG, "Quiz result uploading complete");

        return null;
    }
}
