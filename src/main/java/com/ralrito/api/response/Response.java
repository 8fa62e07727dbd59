/*
 * Binds the body of one response: records, ids of deleted records, URL data and picklist data. It
 * sits inside Responses, which sits inside SalesforceResponse. Any list whose key is absent stays
 * null.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response {
    @JsonProperty("data")
    private List<Datum> data;
    @JsonProperty("deleted_data")
    private List<String> deletedData;
    @JsonProperty("urlData")
    private List<UrlData> urlData;
    @JsonProperty("pickListData")
    private List<PickListData> pickListData;

    public List<String> getDeletedData() { return deletedData; }

    public List<Datum> getData() { return data; }

    public List<UrlData> getUrlData() {
        return urlData;
    }

    public List<PickListData> getPickListData() {return pickListData;}
}
