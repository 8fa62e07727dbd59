/*
 * Builds an ObjectTranslations request limited to the Product__c object name, for a user and
 * last-sync time, with no account scope and a caller-chosen body flag.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;

public class ProductsTranslationsRequest extends Request {

    /**
     * Sent as the object API name, so translations are asked for only this one object type.
     */
    private static final String OBJECT_API_NAME = "Product__c";
    private static final String REQUEST_TYPE = "ObjectTranslations";

    public ProductsTranslationsRequest(Integer requestId, String userId, long lastSync,  IncludeBody body) {
        super(requestId, createRequestMeta(userId, lastSync, body));
    }

    private static RequestMeta createRequestMeta(String userId, long lastSync, IncludeBody body) {
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        meta.setLastSync(formatDate(lastSync));
        ArrayList<SFDCObjects> sfdcObjects = new ArrayList<>();
        sfdcObjects.add(new SFDCObjects(REQUEST_TYPE));
        meta.setSFDCObjects(sfdcObjects);
        // An empty list with zero initial capacity, serialized as an empty array rather than left
        // out.
        meta.setAccountIds(new ArrayList<>(0));
        // Only INCLUDE_BODY gives true; any other value, including null, gives false.
        meta.setIncludeBody(body == IncludeBody.INCLUDE_BODY);
        meta.setObjectApiName(OBJECT_API_NAME);
        return meta;
    }
}
