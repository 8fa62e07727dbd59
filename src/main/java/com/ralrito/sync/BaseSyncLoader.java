/*
 * Base for sync downloaders and uploaders: it sends Salesforce REST requests synchronously, checks
 * and logs each response, and turns the JSON body into typed objects with the shared ObjectMapper.
 * Both sendRequest overloads feed handleResponse, which records a failed call through RestUtil,
 * throws SalesforceCommunicationException on a non-success status and only then runs the
 * build-version check, so callers get back only a successful response. Subclasses then pass that
 * response to parseResponse.
 */
package com.ralrito.sync;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.ITGApplication;
import com.ralrito.api.SalesforceRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RestRequestWrapper;
import com.ralrito.api.response.SalesforceResponse;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.exception.ParseResponseException;
import com.ralrito.exception.SalesforceCommunicationException;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;

@SuppressWarnings({"WeakerAccess"})
public abstract class BaseSyncLoader {

    // Supplied at construction and used by every parseResponse call, so its deserialization
    // settings decide whether unknown JSON fields fail parsing.
    private final ObjectMapper mMapper;

    public BaseSyncLoader(@NonNull ObjectMapper mapper) {
        mMapper = mapper;
    }

    protected RestResponse sendRequest(@NonNull RestClient restClient,
                                       @NonNull Request request,
                                       @NonNull String tag)
            throws IOException, InvalidBuildException {
        try {
            // A single Request is wrapped in a one-element list for SalesforceRequest, so this
            // overload sends exactly one call per round trip.
            RestResponse response = restClient.sendSync(new SalesforceRequest(Collections.singletonList(request)));
            // The client's user id goes with the request so a failed call is recorded against that
            // user.
            return handleResponse(tag, request, response, restClient.getClientInfo().userId);
        } catch (IOException e) {
            // Connectivity problems are not stored as failed API calls
            if(!(e instanceof UnknownHostException || e instanceof ConnectException || e instanceof SocketTimeoutException)) {
                // Any other IOException is recorded with the request, the user id and the message
                // before the same exception is rethrown.
                RestUtil.storeFailedApiCall(request, ITGApplication.getApp(), restClient.getClientInfo().userId, e.getMessage(), e);
            }
            throw e;
        }
    }

    protected RestResponse sendRequest(@NonNull RestClient restClient,
                                       @NonNull RestRequestWrapper request,
                                       @NonNull String tag)
            throws IOException, InvalidBuildException {
        // Unlike the Request overload, an IOException here is rethrown without being recorded as a
        // failed call.
        try {
            RestResponse response = restClient.sendSync(request);
            return handleResponse(tag, request, response, restClient.getClientInfo().userId);
        } catch (IOException e) {
            throw e;
        }
    }

    @NonNull
    private RestResponse handleResponse(@NonNull String tag, Object request, RestResponse response, String userId)
            throws IOException, InvalidBuildException {
        String responseStr = response.toString();
        logResponse(response.getStatusCode(), responseStr);
        // Called before the success check, so a failed response reaches RestUtil even though an
        // exception follows.
        RestUtil.storeApiCallIfItFailed(request, response, ITGApplication.getApp(), userId);
        if (!response.isSuccess()) {
            L.logE(tag, "Can't sync data!");
            SalesforceCommunicationException ex = new SalesforceCommunicationException(request, response);
            L.logToCrashlytics(ex, "Can't sync data! Response: " + responseStr);
            throw ex;
        }
        // Runs only on a successful response; it reads the body text and may throw
        // InvalidBuildException, which SyncAdapter.onPerformSync turns into an invalid-build
        // broadcast.
        RestUtil.invalidBuildChecking(responseStr);
        return response;
    }

    protected static void logResponse(int statusCode, String content) {
        L.log("Response: StatusCode=" + statusCode +  "; Body:" + content);
    }

    protected static void closeCursor(Cursor cursor) {
        // Null and already closed cursors are skipped, so callers can close unconditionally.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    protected <T> T parseResponse(@NonNull Object request, RestResponse response, Class<T> clazz) throws IOException {
        try {
            return mMapper.readValue(response.toString(), clazz);
        } catch (IOException ex) {
            // The Jackson failure is wrapped together with the request and response, so the error
            // carries the body that could not be parsed.
            throw new ParseResponseException(ex, request, response);
        }
    }

    protected SalesforceResponse parseResponse(@NonNull Request request, RestResponse response) throws IOException {
        return parseResponse(request, response, SalesforceResponse.class);
    }

}
