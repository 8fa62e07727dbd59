/*
 * Lets a RestRequest travel with a string tag. Callers build the wrapper around an existing
 * request, the overridden getters forward to that request, and getRequestType returns the tag.
 */
package com.ralrito.api.request.common;

import com.salesforce.androidsdk.rest.RestRequest;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Wraps a request and tags it with a request type.
 */

public class RestRequestWrapper extends RestRequest {

    private final RestRequest restRequest;
    /**
     * A free-form tag that the forwarding methods never read.
     */
    private final String requestType;

    public RestRequestWrapper(RestRequest restRequest, String requestType) {
        // The superclass part gets three nulls; only the overridden getters and toString reach the
        // wrapped request.
        super(null, null, null);
        this.restRequest = restRequest;
        this.requestType = requestType;
    }

    @Override
    public Map<String, String> getAdditionalHttpHeaders() {
        return this.restRequest.getAdditionalHttpHeaders();
    }

    @Override
    public RestMethod getMethod() {
        return this.restRequest.getMethod();
    }

    @Override
    public String getPath() {
        return this.restRequest.getPath();
    }

    @Override
    public HttpEntity getRequestEntity() {
        return this.restRequest.getRequestEntity();
    }

    @Override
    public String toString() {
        return this.restRequest.toString();
    }

    public String getRequestType() {
        return requestType;
    }

}
