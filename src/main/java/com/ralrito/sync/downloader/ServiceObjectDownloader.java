/*
 * Replaces the locally stored feedback sub-categories with the list the server returns. download
 * sends one ServiceObjectRequest. On success, parseCategories pulls the categories out of the
 * response JSON, then the FeedbackCategory table is cleared and the categories are inserted in one
 * batch. A null or failed response leaves the table untouched and is stored through
 * RestUtil.storeUSS.
 */
package com.ralrito.sync.downloader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.net.Uri;
import android.os.RemoteException;

import com.ralrito.api.request.ServiceObjectRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.data.FeedbackCategory;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceObjectDownloader extends SyncDownloader<Void> {
    private static final String TAG = ServiceObjectDownloader.class.getSimpleName();
    private final RestClient mRestClient;
    private final String mUserId;
    private final long mLastSyncTime;
    private final SyncResult mSyncResult;
    private final ContentResolver mContentResolver;
    private final boolean mIncludeToUss;

    public ServiceObjectDownloader(final RestClient restClient, final String userId,
                                   final long lastSyncTime, final SyncResult syncResult,
                                   final ContentResolver contentResolver,
                                   final boolean includeToUss) {
        // No ObjectMapper is passed on, because this downloader parses the body with org.json.
        super(null);
        mRestClient = restClient;
        mUserId = userId;
        mLastSyncTime = lastSyncTime;
        mSyncResult = syncResult;
        mContentResolver = contentResolver;
        mIncludeToUss = includeToUss;
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
        long startDate = System.currentTimeMillis();
        final Request request = new ServiceObjectRequest(1, mUserId);
        final RestResponse response = sendRequest(mRestClient, request, TAG);
        if (null != response && response.isSuccess()) {
            // If the response has no Sub_Category__c entry, the list is empty; the table is still
            // cleared and left empty.
            final List<FeedbackCategory> categories = parseCategories(response.toString());
            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            // This delete runs at once, outside the batch. If applyBatch fails, the table is left
            // empty.
            mContentResolver.delete(SyncContract.FeedbackCategory.CONTENT_URI, null, null);
            for (FeedbackCategory category : categories) {
                // numEntries counts incoming categories here, and each one is inserted.
                mSyncResult.stats.numEntries++;
                Uri categoryUri = SyncContract.FeedbackCategory.CONTENT_URI;
                L.log(TAG, "Scheduling insert: FeedbackCategoryUri=" + categoryUri);
                batch.add(ContentProviderOperation.newInsert(categoryUri)
                        .withValue("value", category.getValue())
                        .withValue("label", category.getLabel())
                        .withValue("is_default_value", category.isDefaultValue())
                        .build());
                mSyncResult.stats.numInserts++;
            }
            L.log(TAG, "Merge solution ready. Applying batch update");
            mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
            // After a successful replace, the exchange is stored only when mIncludeToUss is set.
            if (mIncludeToUss) {
                RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
            }
        } else {
            // A null or failed response is stored whatever mIncludeToUss is.
            RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
        }
        return null;
    }

    /**
     * Reads responses[0].response.pickListData and returns the values of the first Sub_Category__c
     * entry. Any JSONException is thrown on as an IOException, so the stored categories stay. Each
     * value needs value, label and isDefaultValue.
     */
    private List<FeedbackCategory> parseCategories(final String responseString) throws IOException {
        List<FeedbackCategory> categories = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // Only the first sub-response is read.
            JSONObject data = jsonObject.getJSONArray("responses").getJSONObject(0).getJSONObject("response");
            JSONArray jsonArray = data.getJSONArray("pickListData");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                // getString throws when an entry has no fieldname, which ends the whole parse with
                // an IOException.
                if (jsonItem.getString("fieldname").equals("Sub_Category__c")) {
                    JSONArray values = jsonItem.getJSONArray("values");
                    for (int j = 0; j < values.length(); j++) {
                        JSONObject categoryJson = values.getJSONObject(j);
                        FeedbackCategory category = new FeedbackCategory();
                        category.setValue(categoryJson.getString("value"));
                        category.setLabel(categoryJson.getString("label"));
                        category.setDefaultValue(categoryJson.getBoolean("isDefaultValue"));
                        categories.add(category);
                    }
                    // Only the first matching entry is read; any later Sub_Category__c entries are
                    // ignored.
                    break;
                }
            }
        } catch (JSONException e) {
            L.log(e);
            throw new IOException(e);
        }
        return categories;
    }
}
