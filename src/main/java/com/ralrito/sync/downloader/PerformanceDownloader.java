/*
 * Requests performance figures for the user and account since the last sync time, parses the raw
 * response bytes with PerformanceJsonReader and stores the result in PerformancePreferences when
 * it differs from the stored one. After a successful response the performance availability state
 * is recalculated. A failed or missing response skips parsing and is passed to RestUtil.storeUSS
 * instead.
 */
package com.ralrito.sync.downloader;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.ralrito.api.request.PerformanceRequest;
import com.ralrito.data.Performance;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.pref.PerformancePreferences;
import com.ralrito.reader.PerformanceJsonReader;
import com.ralrito.ui.util.PerformanceAvailabilityState;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Download logic for performance.
 */
public class PerformanceDownloader extends SyncDownloader<Void> {

    private static final String TAG = PerformanceDownloader.class.getSimpleName();

    private final RestClient mRestClient;
    private final Context mContext;
    private final String mAccountId;
    private final String mUserId;
    private final long mLastSyncTime;
    private final boolean mIncludeToUss;

    public PerformanceDownloader(RestClient restclient, String userId, String accountId, long lastSyncTime, Context context, boolean includeToUss) {
        // No ObjectMapper is given because the body is parsed by PerformanceJsonReader rather than
        // the base class helper.
        super(null);
        mRestClient = restclient;
        mUserId = userId;
        mAccountId = accountId;
        mLastSyncTime = lastSyncTime;
        mContext = context;
        mIncludeToUss = includeToUss;
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
        L.log(TAG, "Begin Performance sync");

        long startDate = System.currentTimeMillis();

        PerformanceRequest request = new PerformanceRequest(1, mUserId,
                mAccountId, mLastSyncTime);
        RestResponse response = sendRequest(mRestClient, request, TAG);


        // Parsing happens only for a non-null, successful response; anything else falls through to
        // the storeUSS call in the else branch.
        if (response != null && response.isSuccess()) {
            PerformanceJsonReader jsonReader = new PerformanceJsonReader();
            jsonReader.parse(new ByteArrayInputStream(response.asBytes()));

            Performance newPerformance = jsonReader.getPerformance();
            PerformancePreferences performancePreferences = new PerformancePreferences(mContext);
            Performance oldPerformance = performancePreferences.getPerformance();
            // A null parse result keeps the stored performance and logs it as up to date.
            if (newPerformance != null && !newPerformance.equals(oldPerformance)) {
                performancePreferences.putPerformance(newPerformance);
                L.log(TAG, "Performance has been updated");
            } else {
                L.log(TAG, "Performance is already up-to-date");
            }

            L.log(TAG, "Performance sync complete");

            if (mIncludeToUss) {
                RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
            }

            // Recalculated after every successful response, even when the stored performance did
            // not change.
            new PerformanceAvailabilityState(mContext).recalculateAvailability();
        } else {
            RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
        }

        return null;
    }

}
