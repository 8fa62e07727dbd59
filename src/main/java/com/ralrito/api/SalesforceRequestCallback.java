/*
 * Base for Salesforce SDK asynchronous callbacks that sends every error to an injected
 * RestRequestExceptionHandler, leaving the success callback to subclasses.
 */
package com.ralrito.api;

import com.ralrito.RestRequestExceptionHandler;
import com.salesforce.androidsdk.rest.RestClient;

public abstract class SalesforceRequestCallback implements RestClient.AsyncRequestCallback {

    private final RestRequestExceptionHandler handler;

    /**
     * The handler should be non-null, since onError calls it without a check.
     */
    public SalesforceRequestCallback(RestRequestExceptionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onError(Exception exception) {
        handler.handleException(exception);
    }
}
