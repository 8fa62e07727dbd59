/*
 * Binds one urlData entry: url, parent id, length, id, format and body, all read as given. Unknown
 * keys are ignored. Length is a primitive int, so an absent key leaves it at 0.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UrlData {

    @JsonProperty("url")
    private String url;
    @JsonProperty("parentId")
    private String parentId;
    @JsonProperty("length")
    private int length;
    @JsonProperty("id")
    private String id;
    @JsonProperty("format")
    private String format;
    @JsonProperty("body")
    private String body;

    public String getUrl() {
        return url;
    }

    public String getParentId() {
        return parentId;
    }

    public int getLength() {
        return length;
    }

    public String getId() {
        return id;
    }

    public String getFormat() {
        return format;
    }

    public String getBody() {
        return body;
    }
}
