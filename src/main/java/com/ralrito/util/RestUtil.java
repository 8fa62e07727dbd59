/*
 * Helpers around Salesforce REST calls. They wrap JSON bodies as HTTP entities, and they inspect
 * response JSON for a "status" field that marks an invalid build or an invalid request. They also
 * record outcomes through the ContentResolver. Failed calls go to the FailedAPICall table with the
 * serialized request body, and each sync attempt goes to UserSyncStat with timings and error text.
 * The two tables are filled independently. For every Request, the type recorded in either table is
 * the type of the first SFDC object in its request meta.
 */
package com.ralrito.util;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralrito.ITGApplication;
import com.ralrito.api.SalesforceRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RestRequestWrapper;
import com.ralrito.database.Tables;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.exception.ParseResponseException;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.sync.SyncContract;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RestUtil {

    public static final String INVALID_BUILD = "Invalid_build";
    public static final String INVALID_REQUEST = "Invalid_request";

    /**
     * Returns null for a null input. Otherwise the entity is UTF-8 encoded and marked
     * application/json.
     */
    public static StringEntity prepareFieldsData(String jsonString) throws UnsupportedEncodingException {
        StringEntity stringEntity = null;

        if (jsonString != null) {

            stringEntity = new StringEntity(jsonString, "UTF-8");

            stringEntity.setContentType("application/json");
        }

        return stringEntity;
    }

    public static void invalidBuildChecking(final RestResponse restResponse) throws InvalidBuildException {

        // The response's toString() text is treated as the JSON to inspect.
        invalidBuildChecking(restResponse.toString());
    }

    /**
     * Throws InvalidBuildException with the "attributed_message" only when the status equals
     * "Invalid_build". Text that is not JSON, or has no "status" key, raises a JSONException. That
     * exception is only logged, so the method then returns normally.
     */
    public static void invalidBuildChecking(final String response) throws InvalidBuildException {

        try {
            final JSONObject myResponse = new JSONObject(response);
            final String errorStatus = myResponse.getString("status");
            if (INVALID_BUILD.equals(errorStatus)) {
                throw new InvalidBuildException(errorStatus, myResponse.getString("attributed_message"));
            }
        } catch (JSONException e) {

            L.log(e);
        }
    }

    /**
     * Stores a row when the response is null or unsuccessful, or when a successful response
     * carries an "Invalid_request" status. A successful response with no such status stores
     * nothing.
     */
    public static void storeApiCallIfItFailed(Object object, RestResponse response, Context context, String salesman_id) {

        String errorMsg = parseErrorMsg(response);

        if (response == null || !response.isSuccess()) {

            if (TextUtils.isEmpty(errorMsg)) {

                try {

                    // Reached only for a non-null failed response. A null response already gets
                    // "Response is null" from parseErrorMsg, so this branch is skipped.
                    errorMsg = response.asString();

                } catch (IOException e) {

                    errorMsg = "Cannot handle response: " + e.getMessage();
                }
            }

            storeFailedApiCall(object, context, salesman_id, errorMsg);
        } else if (!TextUtils.isEmpty(errorMsg)) {

            storeFailedApiCall(object, context, salesman_id, errorMsg);
        }
    }

    /**
     * Returns the attributed message only for an "Invalid_request" status, and null for any other
     * parsed status. When the text cannot be parsed, a failed response yields its toString() text
     * and a successful one yields null.
     */
    private static String parseErrorMsg(RestResponse response) {

        if (response == null) {

            return "Response is null";
        }

        String errorMsg;

        try {

            final JSONObject myResponse = new JSONObject(response.toString());
            final String errorStatus = myResponse.getString("status");

            if (INVALID_REQUEST.equals(errorStatus)) {

                return myResponse.getString("attributed_message");
            }
            return null;

        } catch (JSONException e) {

            L.log(e);

            if (!response.isSuccess()) {

                errorMsg = response.toString();

            } else {

                errorMsg = null;
            }

            return errorMsg;
        }
    }

    private static void storeFailedApiCall(Object object, Context context, String SFUserID, String attributedMessage) {

        storeFailedApiCall(object, context, SFUserID, attributedMessage, null);
    }

    /**
     * Skips the insert only when the message is exactly "timeout"; an empty or null message is
     * still stored. A Request uses its first SFDC object's type, and a RestRequestWrapper uses its
     * request type. Any other object type is silently ignored. An IOException while reading the
     * request entity is logged, and the row is not written.
     */
    public static void storeFailedApiCall(Object object, Context context, String SFUserID, String attributedMessage, Exception e) {

        if (TextUtils.isEmpty(attributedMessage) || !attributedMessage.equals("timeout")) {

            try {
                if (object instanceof Request) {
                    Request request = (Request) object;
                    ContentValues cv = Tables.TableFailedAPICall.getContentValues(
                            request.getRequestMeta().getSfdcObjects().get(0).getType(),
                            SFUserID, attributedMessage, System.currentTimeMillis(),
                            EntityUtils.toString(SalesforceRequest.createRequestEntity(request)),
                            new Gson().toJson(e)
                    );
                    context.getContentResolver().insert(SyncContract.FailedAPICall.CONTENT_URI, cv);
                } else if (object instanceof RestRequestWrapper) {
                    RestRequestWrapper request = (RestRequestWrapper) object;
                    ContentValues cv = Tables.TableFailedAPICall.getContentValues(
                            request.getRequestType(),
                            SFUserID, attributedMessage, System.currentTimeMillis(),
                            EntityUtils.toString(request.getRequestEntity()),
                            new Gson().toJson(e)
                    );
                    context.getContentResolver().insert(SyncContract.FailedAPICall.CONTENT_URI, cv);
                }

            } catch (IOException e1) {
                L.log(e1);
            }
        }
    }

    /**
     * Only ParseResponseException is recorded. The object type comes from a RestRequest's
     * toString() or from a Request's first SFDC object. For any other request it stays null and
     * appears as "null" in both texts. The exception must have a cause, since its message is read.
     * This path passes false as the last flag, while storeUserSyncStat passes true.
     */
    public static void storeUSS(String salesman_id, IOException xcp, long start, long finish) {

        if (xcp instanceof ParseResponseException) {

            ParseResponseException ex = (ParseResponseException) xcp;

            String objectType = null;

            Object request = ex.getRequest();

            if (request instanceof RestRequest) {

                objectType = request.toString();
            } else if (request instanceof Request) {

                objectType = ((Request) request).getRequestMeta().getSfdcObjects().get(0).getType();
            }

            String errorSummary = String.format("%s Sync Failed", objectType);
            String errorDetails = String.format("%s {%s}", objectType, xcp.getCause().getMessage());

            CommonPreferences preferences = new CommonPreferences(ITGApplication.getApp());
            // A last sync time of 0 marks this as the first sync.
            boolean firstSync = preferences.getLastSyncTime() == 0;

            ITGApplication.getApp().getContentResolver().insert(
                    SyncContract.UserSyncStat.CONTENT_URI,
                    Tables.TableUserSyncStat.getContentValues(objectType, null, errorSummary, errorDetails,
                            salesman_id, firstSync, start, finish, false));
        }
    }

    /**
     * A successful response leaves summary and details as empty strings. A failed one records the
     * status code and, when readable, the body. If reading the body throws, the details stay
     * empty.
     */
    public static void storeUSS(String salesman_id, String type, RestResponse restResponse, long startTime, long finishTime) {

        String errorSummary = "";
        String errorDetails = "";

        if (restResponse == null) {
            errorSummary = "Response is null";
        } else if (!restResponse.isSuccess()) {

            errorSummary = "Status code: " + restResponse.getStatusCode();

            try {

                errorDetails = "Response: " + restResponse.asString();

            } catch (IOException ex) {
                //ignore
            }
        }

        storeUserSyncStat(type, salesman_id, errorSummary, errorDetails, startTime, finishTime);
    }

    /**
     * Same outcome rules as the String-type overload. The type is taken from the request itself
     * inside storeUserSyncStat.
     */
    public static void storeUSS(String salesman_id, Request restRequest, RestResponse restResponse, long startTime, long finishTime) {

        String errorSummary = "";
        String errorDetails = "";

        if (restResponse == null) {
            errorSummary = "Response is null";
        } else if (!restResponse.isSuccess()) {

            errorSummary = "Status code: " + restResponse.getStatusCode();

            try {

                errorDetails = "Response: " + restResponse.asString();

            } catch (IOException ex) {
                //ignore
            }
        }

        storeUserSyncStat(restRequest, salesman_id, errorSummary, errorDetails, startTime, finishTime);
    }

    public static void storeUSS(String salesman_id, String type, String error, String detailedError, long startTime, long finishTime) {

        storeUserSyncStat(type, salesman_id, error, detailedError, startTime, finishTime);
    }

    public static void storeUSS(String salesman_id, Request restRequest, String error, String detailedError, long startTime, long finishTime) {

        storeUserSyncStat(restRequest, salesman_id, error, detailedError, startTime, finishTime);
    }

    /**
     * A Request gives the type of its first SFDC object, and any other object gives its
     * toString(). A null object therefore fails here. The serialized request column is always
     * written as null.
     */
    private static void storeUserSyncStat(Object object, String salesman_id, String error, String detailedError, long startTime, long finishTime) {

        String type;

        if (object instanceof Request) {

            type = ((Request) object).getRequestMeta().getSfdcObjects().get(0).getType();
        } else {

            type = object.toString();
        }

        String serializedRequest = null;

        CommonPreferences preferences = new CommonPreferences(ITGApplication.getApp());
        boolean firstSync = preferences.getLastSyncTime() == 0;

        ITGApplication.getApp().getContentResolver().insert(
                SyncContract.UserSyncStat.CONTENT_URI,
                Tables.TableUserSyncStat.getContentValues(type, serializedRequest, error, detailedError,
                        salesman_id, firstSync, startTime, finishTime, true));
    }
}
