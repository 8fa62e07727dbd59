// Stand-in for the Salesforce Mobile SDK's RestRequest: method, path below the instance URL, body and extra headers.
package com.salesforce.androidsdk.rest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RestRequest {

    public enum RestMethod { GET, POST, PUT, DELETE, HEAD, PATCH }

    private final RestMethod method;
    private final String path;
    private final HttpEntity requestEntity;

    public RestRequest(RestMethod method, String path, HttpEntity requestEntity) {
        this.method = method;
        this.path = path;
        this.requestEntity = requestEntity;
    }

    public RestMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public HttpEntity getRequestEntity() {
        return requestEntity;
    }

    /**
     * Always null in this stub, which takes no extra headers; the SDK's RestRequest returns the
     * header map given to its constructor, if any.
     */
    public Map<String, String> getAdditionalHttpHeaders() {
        return null;
    }

    @Override
    public String toString() {
        return getMethod() + " " + getPath();
    }

    public static RestRequest getRequestForQuery(String apiVersion, String soql) throws UnsupportedEncodingException {
        return new RestRequest(RestMethod.GET, "/services/data/" + apiVersion + "/query?q=" + URLEncoder.encode(soql, "UTF-8").replace("+", "%20"), null);
    }

    public static RestRequest getRequestForCreate(String apiVersion, String objectType, Map<String, Object> fields) {
        return new RestRequest(RestMethod.POST, "/services/data/" + apiVersion + "/sobjects/" + objectType, json(fields));
    }

    public static RestRequest getRequestForUpdate(String apiVersion, String objectType, String objectId, Map<String, Object> fields) {
        return new RestRequest(RestMethod.PATCH, "/services/data/" + apiVersion + "/sobjects/" + objectType + "/" + objectId, json(fields));
    }

    private static HttpEntity json(Map<String, Object> fields) {
        return new StringEntity(new JSONObject(fields).toString(), ContentType.APPLICATION_JSON);
    }
}
