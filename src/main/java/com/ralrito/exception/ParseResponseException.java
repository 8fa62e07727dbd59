/*
 * Checked I/O exception for a Salesforce REST response that could not be parsed. It wraps the
 * parse error as its cause and keeps the request object and the RestResponse so that handlers can
 * inspect both.
 */
package com.ralrito.exception;

import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;

public class ParseResponseException extends IOException {

    private static final String TAG = ParseResponseException.class.getSimpleName();

    private final Object request;
    private final RestResponse response;

    public ParseResponseException(Exception ex, Object request, RestResponse response) {
        super(ex);

        this.request = request;
        this.response = response;
    }

    /**
     * Builds the message from the response's status code and string form, not from the cause's
     * message, so the response must be non-null when this is called.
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
