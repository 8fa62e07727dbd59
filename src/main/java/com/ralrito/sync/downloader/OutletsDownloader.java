/*
 * Downloads the user's outlet data in one OutletsRequest and stores each returned record in
 * preferences according to its type. Account records become the outlet account, written only when
 * different from the stored one; Account_Share__c records are written as the rep;
 * Contact_Assignment__c records supply the assignment account. Records of any other type are
 * ignored. The id of the last Account record is returned, or null when none came back.
 */
package com.ralrito.sync.downloader;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.api.request.OutletsRequest;
import com.ralrito.api.response.Datum;
import com.ralrito.api.response.SalesforceResponse;
import com.ralrito.data.MyRep;
import com.ralrito.data.OutletAccount;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.pref.MyRepPreferences;
import com.ralrito.pref.OutletPreferences;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.util.List;

/**
 * Download logic for outlets.
 */
public class OutletsDownloader extends SyncDownloader<String> {

    private static final String TAG = OutletsDownloader.class.getSimpleName();

    private final RestClient mRestClient;
    private final Context mContext;
    /**
     * When true, successful responses are also passed to storeUSS; failed or missing responses are
     * passed to it regardless.
     */
    private final boolean mIncludeToUss;
    private final String mUserId;

    public OutletsDownloader(RestClient restclient, ObjectMapper objectMapper, String userId, Context context, boolean includeToUss) {
        super(objectMapper);
        mRestClient = restclient;
        mUserId = userId;
        mContext = context;
        mIncludeToUss = includeToUss;
    }

    @Override
    public String download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
        L.log(TAG, "Begin Outlet sync");

        long startDate = System.currentTimeMillis();
        String outletId = null;
        OutletsRequest request = new OutletsRequest(1, mUserId);
        RestResponse restResponse = sendRequest(mRestClient, request, TAG);
        SalesforceResponse salesforceResponse = parseResponse(request, restResponse);
        // Only the data of the first response entry is read.
        List<Datum> data = salesforceResponse.getResponses().get(0).getResponse().getData();
        for (Datum datum : data) {
            // Type names are matched ignoring case.
            if (datum.getAttributes().getType().equalsIgnoreCase("Account")) {
                OutletPreferences outletPreferences = new OutletPreferences(mContext);
                OutletAccount newOutletAccount = new OutletAccount(datum);
                OutletAccount oldOutletAccount = outletPreferences.getAccount();
                // The id is returned even when the account is unchanged; with several Account
                // records the last one wins.
                outletId = newOutletAccount.getId();
                // Comparing with the stored account avoids rewriting preferences when nothing
                // changed.
                if (newOutletAccount.equals(oldOutletAccount)) {
                    L.log(TAG, "OutletAccount is already up-to-date");
                } else {
                    outletPreferences.putAccount(newOutletAccount);
                    L.log(TAG, "OutletAccount has been updated");
                }
            } else if (datum.getAttributes().getType().equalsIgnoreCase("Account_Share__c")) {
                MyRepPreferences myRepPreferences = new MyRepPreferences(mContext);
                MyRep myRep = new MyRep(datum);
                // Written on every sync without comparing to the stored rep.
                myRepPreferences.putMyRep(myRep);
            } else if (datum.getAttributes().getType().equalsIgnoreCase("Contact_Assignment__c")){
                OutletPreferences outletPreferences = new OutletPreferences(mContext);
                outletPreferences.putAssignmentAccount(datum.getAccount());
            }
        }
        L.log(TAG, "Outlet sync complete");

        // Runs after all records are stored, so failed or missing responses and opted-in successes
        // are recorded only once processing finishes.
        if (mIncludeToUss || restResponse ==  null || !restResponse.isSuccess()) {
            RestUtil.storeUSS(mUserId, request, restResponse, startDate, System.currentTimeMillis());
        }

        return outletId;
    }

}
