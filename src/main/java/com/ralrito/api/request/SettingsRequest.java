/*
 * Builds an UpdateObjectData request that changes one field on the signed-in user's Contact
 * record. The static factories read the user id from the RestClient, and the outlet account, last
 * sync time and contact id from the app preferences, then call the constructor, which hands
 * everything to createRequestMeta to assemble the RequestMeta. The language and
 * communication-preference factories differ only in the FieldValue they build before calling
 * createRequest.
 */
package com.ralrito.api.request;

import android.content.Context;

import com.ralrito.api.request.common.AccountId;
import com.ralrito.api.request.common.FieldValue;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;
import com.ralrito.data.OutletAccount;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.pref.OutletPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.salesforce.androidsdk.rest.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsRequest extends Request {

    public static final String API_NAME = "Contact";
    public static final String REQUEST_TYPE = "UpdateObjectData";

    /**
     * Preferences are read on each call, so the request carries the values stored at build time;
     * accountId stays null when no outlet account is stored.
     */
    public static SettingsRequest createRequest(
            final Context context, final RestClient client, final Integer requestId, final FieldValue fieldValue) {
        String userId = client.getClientInfo().userId;
        OutletAccount account = new OutletPreferences(context).getAccount();
        String accountId = null;
        if (account != null) {
            accountId = account.getId();
        }
        long lastSyncTime = new CommonPreferences(context).getLastSyncTime();
        String contactId = new SettingsPreferences(context).getUserId();
        return new SettingsRequest(requestId, userId, accountId, contactId, fieldValue, lastSyncTime);
    }

    /**
     * langCode is sent unchanged as the LanguageISOCode__c value.
     */
    public static SettingsRequest createLanguageRequest(
            final Context context, final RestClient client, final Integer requestId, final String langCode) {
        FieldValue fieldValue = new FieldValue("LanguageISOCode__c", langCode);
        return createRequest(context, client, requestId, fieldValue);
    }


    /**
     * commPref is sent unchanged as the Communication_Preference__c value.
     */
    public static SettingsRequest createPreferencesRequest(
            final Context context, final RestClient client, final Integer requestId, final String commPref) {
        FieldValue fieldValue = new FieldValue("Communication_Preference__c", commPref);
        return createRequest(context, client, requestId, fieldValue);
    }

    public SettingsRequest(
            final Integer requestId,
            final String userId,
            final String accountId,
            final String contactId,
            final FieldValue fieldValue,
            final long lastSync) {
        super(requestId, createRequestMeta(userId, accountId, contactId, fieldValue, lastSync));
    }

    private static RequestMeta createRequestMeta(
            final String userId,
            final String accountId,
            final String contactId,
            final FieldValue fieldValue,
            final long lastSync) {
        RequestMeta requestMeta = new RequestMeta();
        requestMeta.setUserId(userId);
        requestMeta.setLastSync(formatDate(lastSync));
        requestMeta.setObjectApiName(API_NAME);
        // The list always has exactly one entry, and with a null accountId that entry holds a null
        // id; it is a mutable ArrayList copy rather than the fixed singleton list.
        List<AccountId> accountIds = new ArrayList<>(Collections.singletonList(new AccountId(accountId)));
        requestMeta.setAccountIds(accountIds);
        List<SFDCObjects> sfdcObjects = new ArrayList<>();
        sfdcObjects.add(new SFDCObjects(REQUEST_TYPE));
        requestMeta.setSFDCObjects(sfdcObjects);
        // Order is Id first, then the changed field: for langCode fr the list holds (Id,
        // contactId) followed by (LanguageISOCode__c, fr).
        List<FieldValue> valueList = new ArrayList<>();
        valueList.add(new FieldValue("Id", contactId));
        valueList.add(fieldValue);
        requestMeta.setFieldValues(valueList);
        return requestMeta;
    }

}
