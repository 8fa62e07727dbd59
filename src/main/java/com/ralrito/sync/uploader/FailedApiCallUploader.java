/*
 * Reports locally stored failed API calls to the server. upload() calls getRecordsFromDatabase to
 * read up to MAX_RECORDS rows from the FailedAPICall provider, which fills a list of row ids and a
 * {"records": [...]} JSON body in the same order. It then posts that body to the composite tree
 * endpoint for Failed_Offline_Message__c, and on success deletes exactly the rows it sent.
 * getDeviceName and capitalize build the device label placed in each record. The outcome is
 * recorded through RestUtil.storeUSS on every null or failed response, and on success too when
 * mIncludeToUss is set.
 */
package com.ralrito.sync.uploader;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;

import com.ralrito.data.FailedAPICall;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.ralrito.util.Util;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads failed API calls report to the server
 *
 */

public class FailedApiCallUploader extends SyncUploader<Void> {

    /**
     * Used as the endpoint path segment, as each record's attributes type, and as the label passed
     * to storeUSS.
     */
    public static final String REQUEST_TYPE = "Failed_Offline_Message__c";

    public static final String JSON_NAME_RECORDS = "records";

    private static final String TAG = FailedApiCallUploader.class.getSimpleName();

    /** The most records a composite tree request takes; the rest wait for the next sync. */
    private static final int MAX_RECORDS = 200;

    private final RestClient mRestClient;
    private final SyncResult mSyncResult;
    private final Context mContext;
    private final boolean mIncludeToUss;

    /**
     * Static counter behind each record's referenceId, shared by all instances and never reset
     * here, so ids keep rising across uploads in the same process: for example ref_1 and ref_2 on
     * one run, then ref_3 on the next.
     */
    private static int refId;

    public FailedApiCallUploader(RestClient restClient, SyncResult syncResult,
                                 Context context, boolean includeToUss) {
        mRestClient = restClient;
        mSyncResult = syncResult;
        mContext = context;
        mIncludeToUss = includeToUss;
    }

    /**
     * Sends up to MAX_RECORDS stored failed calls in one composite tree POST. Rows are deleted
     * only after a successful response, so on a null or failed response they stay for the next
     * sync.
     */
    @Override
    public Void upload() throws IOException {
        L.log(TAG, "Begin Failed Api call uploading");
        long startDate = System.currentTimeMillis();

        Cursor c = null;

        List<Integer> ids = new ArrayList<>();
        JSONObject recordsJsonObj = new JSONObject();

        // Fills ids and recordsJsonObj in place; if ids stays empty, no request is sent and
        // nothing is recorded through storeUSS.
        getRecordsFromDatabase(c, ids, recordsJsonObj);

        if (!ids.isEmpty()) {
            String recordJson = recordsJsonObj.toString();
            HttpEntity fieldsData = RestUtil.prepareFieldsData(recordJson);
            RestRequest restRequest = new RestRequest(RestRequest.RestMethod.POST,
                    "/services/data/v34.0/composite/tree/" + REQUEST_TYPE + "/", fieldsData);
            L.log(TAG, "Request: " + restRequest.getPath());
            L.log(TAG, "Request: Body: " + recordJson);

            RestResponse response = mRestClient.sendSync(restRequest);

            if (response == null) {
                // A null response is recorded with no response body, and no rows are deleted.
                RestUtil.storeUSS(mRestClient.getClientInfo().userId, REQUEST_TYPE,
                        null, startDate, System.currentTimeMillis());
            } else {
                String respStr = response.toString();
                logResponse(response.getStatusCode(), respStr);

                if (response.isSuccess()) {
                    L.log(TAG, "Failed Api call(s) report has been uploaded");

                    // Only ids collected for this request are deleted, so rows past MAX_RECORDS or
                    // rows added after the query remain for a later sync.
                    for (Integer id : ids) {
                        Uri deleteUri = SyncContract.FailedAPICall.CONTENT_URI.buildUpon()
                                .appendPath(Integer.toString(id)).build();
                        mContext.getContentResolver().delete(deleteUri, null, null);
                        ++mSyncResult.stats.numDeletes;
                    }

                    L.log(TAG, "Failed Api call report uploading complete");

                    if (mIncludeToUss) {
                        RestUtil.storeUSS(mRestClient.getClientInfo().userId, REQUEST_TYPE,
                                response, startDate, System.currentTimeMillis());
                    }
                } else {
                    L.log(TAG, "Can't upload Failed Api call report.");
                    L.log(String.format("Can't upload Failed Api call report. " +
                            "StatusCode=%d; Response: %s", response.getStatusCode(), respStr));

                    RestUtil.storeUSS(mRestClient.getClientInfo().userId, REQUEST_TYPE,
                            response, startDate, System.currentTimeMillis());
                }
            }
        }

        return null;
    }

    /**
     * Reads rows in provider order and, for each one, appends a record to the records array and
     * its _id to ids, so the two stay index-aligned. A JSONException stops the loop, and records
     * completed before it are still sent.
     */
    private void getRecordsFromDatabase(Cursor c, List<Integer> ids, JSONObject recordsJsonObj) {
        try {
            c = mContext.getContentResolver().query(SyncContract.FailedAPICall.CONTENT_URI,
                    null, null, null, null);

            JSONArray recordsJsonArray = new JSONArray();

            try {
                recordsJsonObj.put(JSON_NAME_RECORDS, recordsJsonArray);
                // The size check comes before moveToNext so the cursor is not advanced past the
                // last row taken; with 250 stored rows, 200 are read and 50 wait.
                while (ids.size() < MAX_RECORDS && c.moveToNext()) {
                    // numEntries counts each row read, including any whose record building later
                    // fails.
                    ++mSyncResult.stats.numEntries;
                    FailedAPICall model =
                            Tables.TableFailedAPICall.cursorToFailedAPICall(c);
                    JSONObject recordJsonObj = new JSONObject();

                    recordJsonObj.put("New_Data__c", model.getRequestJsonBody());
                    recordJsonObj.put("Application_Version_Number__c", model.getBuildVersion());
                    recordJsonObj.put("Object_Type__c", model.getCallType());
                    recordJsonObj.put("Serialized_Object__c", model.getExceptionJson());
                    recordJsonObj.put("User_ID__c", model.getUserId());
                    recordJsonObj.put("Last_Attempted_Sync__c",
                            Util.formatServerDate(model.getDateCallWasMade()));
                    // This field carries the device label from getDeviceName, not data from the
                    // stored call.
                    recordJsonObj.put("Original_Data__c", getDeviceName());
                    recordJsonObj.put("Latest_Error__c", model.getErrorMsg());
                    recordJsonObj.put("isCPApp__c", true);

                    JSONObject attrJsonObj = new JSONObject();
                    attrJsonObj.put("type", REQUEST_TYPE);
                    attrJsonObj.put("referenceId", "ref_" + String.valueOf(++refId));
                    recordJsonObj.put("attributes", attrJsonObj);

                    // The record enters the array just before its id is added to ids, so a
                    // JSONException while building a row leaves that row out of both.
                    recordsJsonArray.put(recordJsonObj);

                    int id = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
                    ids.add(id);
                }
            } catch (JSONException e) {
                L.log(e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it: manufacturer "acme"
     * with model "acme X1" gives "Acme X1", while model "X1" gives "Acme X1" by joining the two.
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
     * Upper-cases only the first character; null or empty input gives "", and a string that
     * already starts upper-case is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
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
