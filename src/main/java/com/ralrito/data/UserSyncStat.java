package com.ralrito.data;

import android.os.Build;

import com.ralrito.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SyncStat object which will be uploaded to Salesforce.
 */
public class UserSyncStat {

    private int id;
    private String buildVersion;
    private long startDate;
    private long finishDate;
    private String errorSummary;
    private String errorDesc;
    private String userId;
    private boolean isSuccessful;
    private String serializedObject;
    private String syncType;
    private boolean firstSync;

    /**
     * The arguments are not in field order. errorDesc comes before errorSummary and firstSync
     * before isSuccessful, so positional calls must follow this signature.
     */
    public UserSyncStat(int id, String buildVersion, long startDate, long finishDate,
            String errorDesc, String errorSummary, boolean firstSync, boolean isSuccessful,
            String serializedObject, String syncType,
            String userId) {
        this.id = id;
        this.buildVersion = buildVersion;
        this.startDate = startDate;
        this.finishDate = finishDate;
        this.errorDesc = errorDesc;
        this.errorSummary = errorSummary;
        this.firstSync = firstSync;
        this.isSuccessful = isSuccessful;
        this.serializedObject = serializedObject;
        this.syncType = syncType;
        this.userId = userId;
    }

    public int getId() {
        return id;
    }


    public String getBuildVersion() {
        return buildVersion;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public String getErrorSummary() {
        return errorSummary;
    }

    public boolean isFirstSync() {
        return firstSync;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public String getSerializedObject() {
        return serializedObject;
    }

    public String getSyncType() {
        return syncType;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Method to create JSON object filled with data arranged in specific way so later it can be
     * easily send to Salesforce.
     *
     * @param userIdAPI
     *         string with user id used for synchronization
     * @param phoneModelName
     *         string with device model name
     * @return JSON object with all SyncStat data filled in
     * @throws JSONException
     */

    public JSONObject createJsonObject(String userIdAPI, String phoneModelName)
            throws JSONException {
        // Each double quote gets a backslash in front before the text is stored. A null
        // description stays null.
        String convertedError = (errorDesc == null ? null : errorDesc.replace("\"", "\\\""));
        JSONObject recordJsonObj = new JSONObject();
        // For example, release "13" and model "M1" give "Android 13(M1)", with no space before the
        // bracket.
        recordJsonObj.put("Device_OS__c", "Android " + Build.VERSION.RELEASE + "("
                + phoneModelName + ")");
        // This is a fixed literal. The buildVersion field is not sent.
        recordJsonObj.put("Version__c", "2.2(124)");
        // org.json removes a key when its value is put as null. A null syncType, errorSummary or
        // error text therefore leaves that key out of the record.
        recordJsonObj.put("Sync_Type__c", syncType);
        recordJsonObj.put("Error_Summary__c", errorSummary);
        recordJsonObj.put("Error_Description__c", convertedError);
        // The caller's userIdAPI is sent, not this object's userId.
        recordJsonObj.put("User__c", userIdAPI);
        recordJsonObj.put("Date_Time_Sync_Start__c", Util.formatServerDate(startDate));
        recordJsonObj.put("Date_Time_Sync_End__c", Util.formatServerDate(finishDate));
        // The id, serializedObject, firstSync and isSuccessful fields are not part of the uploaded
        // record.
        JSONObject attrJsonObj = new JSONObject();
            attrJsonObj.put("type", "User_Sync_Stat__c");
            // Built from System.nanoTime(), so records made one after another in the same process
            // get different ids. The number carries no wall-clock meaning.
            attrJsonObj.put("referenceId", "ref_" + System.nanoTime());
        recordJsonObj.put("attributes", attrJsonObj);
        return recordJsonObj;
    }

    /**
     * Method to return String with all the fields of this object
     *
     * @return String with all the fields of this object
     */
    @Override
    public String toString() {
        return "UserSyncStat{" + "id=" + id + ", syncType='" + syncType + '\'' + ", errorSummary='"
                + errorSummary + '\'' + ", errorDesc='" + errorDesc + '\'' + ", userId='" + userId
                + '\'' + ", buildVersion='" + buildVersion + '\'' + ", serializedObject='"
                + serializedObject + '\'' + ", firstSync=" + firstSync + ", isSuccessful="
                + isSuccessful + ", startDate=" + startDate + ", finishDate=" + finishDate + '}';
    }
}
