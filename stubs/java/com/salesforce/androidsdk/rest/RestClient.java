// Stand-in for the Salesforce Mobile SDK's RestClient: sends RestRequests to the signed-in user's instance
// with the user's bearer token, through Volley (sendSync in the calling thread, sendAsync on a shared queue).
package com.salesforce.androidsdk.rest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class RestClient {

    public interface AsyncRequestCallback {
        void onSuccess(RestRequest request, RestResponse response);

        void onError(Exception exception);
    }

    public static class ClientInfo {
        public final String instanceUrl;
        public final String userId;

        public ClientInfo(String instanceUrl, String userId) {
            this.instanceUrl = instanceUrl;
            this.userId = userId;
        }
    }

    private static final BasicNetwork NETWORK = new BasicNetwork(new HurlStack());
    private static RequestQueue sQueue;

    private final ClientInfo clientInfo;
    private final String authToken;
    private RequestQueue queue;

    public RestClient(ClientInfo clientInfo, String authToken) {
        this.clientInfo = clientInfo;
        this.authToken = authToken;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public String getAuthToken() {
        return authToken;
    }

    /** One Volley queue for the process; each client sees (and cancels) only its own requests. */
    public static synchronized RequestQueue getSharedQueue() {
        if (sQueue == null) {
            sQueue = new RequestQueue(new NoCache(), NETWORK);
            sQueue.start();
        }
        return sQueue;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), NETWORK) {
                @Override
                public <T> Request<T> add(Request<T> request) {
                    request.setTag(RestClient.this);
                    return getSharedQueue().add(request);
                }

                @Override
                public void cancelAll(final RequestFilter filter) {
                    getSharedQueue().cancelAll(r -> r.getTag() == RestClient.this && filter.apply(r));
                }

                @Override
                public void cancelAll(Object tag) {
                    getSharedQueue().cancelAll(RestClient.this);
                }
            };
        }
        return queue;
    }

    /**
     * A 401 comes back as a RestResponse like any other error status, whereas the SDK refreshes
     * the access token and sends the request again once.
     */
    public RestResponse sendSync(RestRequest request) throws IOException {
        try {
            return new RestResponse(NETWORK.performRequest(new WrappedRequest(request, null)));
        } catch (VolleyError e) {
            if (e.networkResponse != null) return new RestResponse(e.networkResponse);
            if (e instanceof TimeoutError) throw new SocketTimeoutException(e.toString());
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e);
        }
    }

    public void sendAsync(RestRequest request, AsyncRequestCallback callback) {
        getRequestQueue().add(new WrappedRequest(request, callback));
    }

    private class WrappedRequest extends Request<RestResponse> {
        private final RestRequest request;
        private final AsyncRequestCallback callback;
        private final byte[] body;
        private final String contentType;

        WrappedRequest(RestRequest request, final AsyncRequestCallback callback) {
            // HttpURLConnection has no PATCH, so PATCH goes as POST with the REST API's method override.
            super(volleyMethod(request.getMethod()), clientInfo.instanceUrl + request.getPath()
                            + (request.getMethod() == RestRequest.RestMethod.PATCH
                            ? (request.getPath().contains("?") ? "&" : "?") + "_HttpMethod=PATCH" : ""),
                    callback == null ? null : callback::onError);
            this.request = request;
            this.callback = callback;
            HttpEntity entity = request.getRequestEntity();
            try {
                body = entity == null ? null : EntityUtils.toByteArray(entity);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            contentType = entity == null || entity.getContentType() == null
                    ? "application/json; charset=UTF-8" : entity.getContentType().getValue();
            setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + authToken);
            if (request.getAdditionalHttpHeaders() != null) headers.putAll(request.getAdditionalHttpHeaders());
            return headers;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        public String getBodyContentType() {
            return contentType;
        }

        @Override
        protected Response<RestResponse> parseNetworkResponse(NetworkResponse response) {
            return Response.success(new RestResponse(response), null);
        }

        @Override
        protected void deliverResponse(RestResponse response) {
            callback.onSuccess(request, response);
        }
    }

    private static int volleyMethod(RestRequest.RestMethod method) {
        switch (method) {
            case GET: return Request.Method.GET;
            case PUT: return Request.Method.PUT;
            case DELETE: return Request.Method.DELETE;
            case HEAD: return Request.Method.HEAD;
            default: return Request.Method.POST;
        }
    }
}
