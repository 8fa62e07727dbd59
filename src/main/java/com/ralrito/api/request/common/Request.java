/*
 * Base body for every API request: it pairs an integer id with a RequestMeta, serialized as
 * request_id and request_meta, and gives subclasses a shared UTC timestamp formatter.
 */
package com.ralrito.api.request.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Request {

    @JsonProperty("request_id")
    private final Integer requestId;

    @JsonProperty("request_meta")
    private final RequestMeta requestMeta;

    private static final SimpleDateFormat DATE_FORMAT;;

    static {
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public Request(Integer requestId, RequestMeta requestMeta) {
        this.requestId = requestId;
        this.requestMeta = requestMeta;
    }

    @JsonProperty("request_id")
    public Integer getRequestId() {
        return requestId;
    }

    @JsonProperty("request_meta")
    public RequestMeta getRequestMeta() {
        return requestMeta;
    }

    /**
     * Synchronized because the single shared SimpleDateFormat is not thread-safe; for example,
     * 86400000 ms gives 1970-01-02T00:00:00.
     */
    protected static synchronized String formatDate(final long date) {
        return DATE_FORMAT.format(new Date(date));
    }

}
