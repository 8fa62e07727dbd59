/*
 * Fetches the custom labels changed since the last sync and passes the raw response bytes to
 * CustomLabelsJsonReader for parsing. After a successful parse it marks CustomLabelsStorage as
 * initialized. Usage statistics are stored after a null or failed response, and after a success
 * only when enabled.
 */
package com.ralrito.sync.downloader;

import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.RemoteException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.api.request.CustomLabelsRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.pref.CustomLabelsStorage;
import com.ralrito.reader.CustomLabelsJsonReader;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CustomLabelsDownloader extends SyncDownloader<Void> {

    private static final String TAG = CustomLabelsDownloader.class.getSimpleName();
    private final RestClient mRestClient;
    private final String mUserId;
    private final SyncResult mSyncResult;
    private final Context mContext;
    private final long mLastSyncTime;
    private final boolean mIncludeToUss;

    public CustomLabelsDownloader(RestClient restClient, ObjectMapper mapper, String userId, SyncResult syncResult, long lastSyncTime,
                                  Context context, boolean includeToUss) {
        super(mapper);
        this.mRestClient = restClient;
        this.mUserId = userId;
        this.mSyncResult = syncResult;
        this.mLastSyncTime = lastSyncTime;
        this.mContext = context;
        this.mIncludeToUss = includeToUss;
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
        long startDate = System.currentTimeMillis();
        // The request carries the user and the last sync time.
        Request request = new CustomLabelsRequest(1, mUserId, mLastSyncTime);
        RestResponse response = sendRequest(mRestClient, request, TAG);
        // A null response is tolerated here and is only recorded below.
        if (response != null && response.isSuccess()) {
            CustomLabelsJsonReader customLabelsJsonReader = new CustomLabelsJsonReader(mContext);
            ByteArrayInputStream customLabels = new ByteArrayInputStream(response.asBytes());
            customLabelsJsonReader.parse(customLabels);
            // The storage is marked initialized only after parse returns without throwing.
            new CustomLabelsStorage(mContext).setAsInitialized();
        }
        // Failures are always recorded; successes are recorded only when mIncludeToUss is set.
        if (mIncludeToUss || (response == null || !response.isSuccess())) {
            RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
        }
        return null;
    }
}
