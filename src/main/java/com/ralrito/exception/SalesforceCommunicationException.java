/*
 * Checked I/O exception for a failed exchange with Salesforce that carries the request object and
 * the RestResponse. Unlike the parse exception, it has no cause.
 */
package com.ralrito.exception;

import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;

public class SalesforceCommunicationException extends IOException {

    private static final String TAG = SalesforceCommunicationException.class.getSimpleName();

    private final Object request;
    private final RestResponse response;

    public SalesforceCommunicationException(Object request, RestResponse response) {
        this.request = request;
        this.response = response;
    }

    /**
     * The message is the class name, the HTTP status and the response's string form. It reads the
     * response, so the response must not be null.
     */
    @Override
    public String getMessage() {
        return TAG + " Status=" + response.getStatusCode() + "; Response:" + response.toString();
    }

    public Object getRequest() {
        return request;
    }

    public RestResponse getResponse() {
        return response;
    }

}
