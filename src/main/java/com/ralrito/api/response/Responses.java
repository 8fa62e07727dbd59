/*
 * Wraps one entry of the responses list and exposes only the inner Response; the request field has
 * no getter.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralrito.api.request.common.Request;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Responses {

    @JsonIgnore
    @JsonProperty("request")
    private Request request;
    @JsonProperty("response")
    private Response response;

    public Response getResponse() { return response;}
}
