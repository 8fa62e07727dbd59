/*
 * Wraps any request object in a Body with a device header, serializes it to JSON with Jackson, and
 * issues it as a POST to the Apex REST InstoreAPI path through the Salesforce SDK RestRequest. The
 * entity is built by a static method because it must exist before the superclass constructor runs.
 */
package com.ralrito.api;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.util.L;
import com.salesforce.androidsdk.rest.RestRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class SalesforceRequest extends RestRequest {

    public static final String TAG = SalesforceRequest.class.getSimpleName();
    public static final String HOST_PATH = "/services/apexrest/InstoreAPI";
    public static final String PLATFORM = "Android";
    public static final String BUILD_VERSION = "2.2";

    public SalesforceRequest(Object request) throws UnsupportedEncodingException, JsonProcessingException {
        super(RestMethod.POST, HOST_PATH, createRequestEntity(request));
    }

    public static StringEntity createRequestEntity(Object request) throws UnsupportedEncodingException, JsonProcessingException {
        // Device is manufacturer and model joined by one space, so a manufacturer X and model Y
        // give "X Y".
        Body.Header header = new Body.Header(String.format("%s %s", Build.MANUFACTURER, Build.MODEL), PLATFORM, BUILD_VERSION);
        Body body = new Body(header, request);

        ObjectMapper m = new ObjectMapper();
        // Body and Header expose no getters, so Jackson must read private fields directly or it
        // would find no properties to write.
        m.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // Applies to the whole object tree, so any null field is left out of the JSON rather than
        // written as null.
        m.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        String result = m.writeValueAsString(body);
        L.log(TAG, String.format("Body: %s", result));
        // Tagging the entity as application/json sets the request's content type so the server
        // parses the body as JSON.
        return new StringEntity(result, ContentType.APPLICATION_JSON);
    }
}
