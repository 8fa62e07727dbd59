/*
 * Uploads locally stored user sync stat rows to the REST composite tree endpoint, then deletes the
 * uploaded rows from the local content provider. upload() first has getRecordsFromDatabase delete
 * rows older than one month, then read up to MAX_RECORDS rows into a JSON body under "records",
 * collecting their ids. If any ids were collected, they are sent in one POST. A null or
 * unsuccessful response is passed to RestUtil.storeUSS, while a successful one deletes each sent
 * id. Both steps add to the shared SyncResult counters, numEntries for rows read and numDeletes
 * for rows removed.
 */
package com.ralrito.sync.uploader;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.ralrito.data.UserSyncStat;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends up to MAX_RECORDS locally stored user sync stat rows to the composite tree endpoint in a
 * single POST. On success the rows sent are deleted. Nothing is returned.
 */
public class UserSyncStatUploader extends SyncUploader<Void> {

    private final static String TAG = UserSyncStatUploader.class.getSimpleName();

    /** The most records a composite tree request takes; the rest wait for the next sync. */
    private static final int MAX_RECORDS = 200;

    private final Context mContext;
    public final static String JSON_NAME_RECORDS = "records";
    private final RestClient mRestClient;
    private final SyncResult mSyncResult;
    /**
     * Only checked after a successful upload; null and failed responses go to storeUSS whatever
     * its value.
     */
    private final boolean mIncludeToUss;

    public UserSyncStatUploader(RestClient restClient, SyncResult syncResult, Context context, boolean includeToUss) {
        this.mRestClient = restClient;
        this.mSyncResult = syncResult;
        this.mContext = context;
        this.mIncludeToUss = includeToUss;
    }

    @Override
    public Void upload() throws IOException {
        L.log(TAG, "Begin USS uploading");

        // Taken before the database read, so the interval passed to storeUSS covers the read as
        // well as the request.
        long startDate = System.currentTimeMillis();

        // The helper assigns and closes its own cursor parameter, so this local stays null.
        Cursor c = null;
        // Filled by the helper in the same order as the JSON array; exactly these ids are deleted
        // after a successful upload.
        List<Integer> ids = new ArrayList<Integer>();
        JSONObject recordsJsonObj = new JSONObject();

        getRecordsFromDatabase(c, ids, recordsJsonObj);

        // Empty when no rows remain after pruning or when a JSONException stopped the read early;
        // then nothing is sent, storeUSS is not called, and null is returned.
        if (!ids.isEmpty()) {
            String recordJson = recordsJsonObj.toString();
            HttpEntity fieldsData = RestUtil.prepareFieldsData(recordJson);
            RestRequest restRequest = new RestRequest(RestRequest.RestMethod.POST,
                    "/services/data/v34.0/composite/tree/User_Sync_Stat__c/", fieldsData);
            L.log(TAG, "Request: " + restRequest.getPath());
            L.log(TAG, "Request: Body: " + recordJson);

            RestResponse response = mRestClient.sendSync(restRequest);
            // No response object is available here, so null is passed to storeUSS in its place.
            if (response == null) {
                RestUtil.storeUSS(mRestClient.getClientInfo().userId, "User_Sync_Stat__c", null,
                        startDate, System.currentTimeMillis());
            } else {
                String respStr = response.toString();
                logResponse(response.getStatusCode(), respStr);

                if (!response.isSuccess()) {
                    L.log(TAG, "Can't upload USS.");
                    L.log(String.format("Can't USS. StatusCode=%d; Response: %s", response.getStatusCode(), respStr));
                    RestUtil.storeUSS(mRestClient.getClientInfo().userId, "User_Sync_Stat__c",
                            response, startDate, System.currentTimeMillis());
                } else {
                    L.log(TAG, "USS has been uploaded");
                    // Only the rows sent are removed; a row stored meanwhile waits for the next
                    // upload. The count is added to the sync result's deletes.
                    for (Integer id : ids) {
                        Uri deleteUri = SyncContract.UserSyncStat.CONTENT_URI.buildUpon()
                                .appendPath(Integer.toString(id)).build();
                        // delete returns the number of rows removed, so an id already gone adds 0
                        // to numDeletes.
                        mSyncResult.stats.numDeletes += mContext.getContentResolver().delete(deleteUri, null, null);
                    }
                    L.log(TAG, "USS uploading complete");
                    if (mIncludeToUss) {
                        RestUtil.storeUSS(mRestClient.getClientInfo().userId, "User_Sync_Stat__c", response,
                                startDate, System.currentTimeMillis());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fills ids and recordsJsonObj in place for the caller. The order matters: old rows are pruned
     * before the query, so they are never uploaded. A JSONException is logged and whatever was
     * collected by then is kept.
     */
    private void getRecordsFromDatabase(Cursor c, List<Integer> ids, JSONObject recordsJsonObj) {
        try {
            Calendar cal = Calendar.getInstance();
            // One month back from now; Calendar.add clamps the day, so a run on the 31st of a
            // month compares against the last day of the shorter previous month.
            cal.add(Calendar.MONTH, -1);

            // drop stats older than one month before reading the rest
            mContext.getContentResolver().delete(SyncContract.UserSyncStat.CONTENT_URI, "start_date<" + cal.getTimeInMillis(), null);
            // Null projection, selection and sort order return every remaining row in the
            // provider's default order.
            c = mContext.getContentResolver().query(SyncContract.UserSyncStat.CONTENT_URI, null,
                    null, null, null);
            JSONArray recordsJsonArray = new JSONArray();
            recordsJsonObj.put(JSON_NAME_RECORDS, recordsJsonArray);
            String userId = mRestClient.getClientInfo().userId;
            String deviceName = getDeviceName();

            // The size test comes first, so once 200 ids are collected the cursor is not advanced
            // and the remaining rows wait for a later upload.
            while (ids.size() < MAX_RECORDS && c.moveToNext()) {
                // Counts rows read into the batch, not rows confirmed uploaded.
                mSyncResult.stats.numEntries++;

                UserSyncStat model = Tables.TableUserSyncStat.cursorToUserSyncStat(c);
                ids.add(model.getId());
                JSONObject jsonObject = model.createJsonObject(userId, deviceName);
                recordsJsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            L.log(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Avoids repeating the maker: manufacturer "Acme" with model "Acme X1" gives "Acme X1", while
     * "acme" with "X1" gives "Acme X1". The prefix test is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Null or empty input gives ""; only the first character is upper-cased and the rest is left
     * unchanged.
     */
    private String capitalize(String s) {
        if (s == null || 0 == s.length()) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


}
