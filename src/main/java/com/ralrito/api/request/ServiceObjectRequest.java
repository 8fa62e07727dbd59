/*
 * Builds the request body that asks for service request translations. Each constructor delegates
 * to createRequestMeta, which fills a RequestMeta with the user id, a UTC last-sync string, the
 * Service_Request__c object name, an empty account list and a single ObjectTranslations entry,
 * then hands it with the request id to Request.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.AccountId;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;
import java.util.List;

public class ServiceObjectRequest extends Request {

    public static final String OBJECT_TRANSLATIONS = "ObjectTranslations";

    public static final String SERVICE_REQUEST_C = "Service_Request__c";


    /**
     * Passing 0L makes last_sync the epoch, formatted as 1970-01-01T00:00:00.
     */
    public ServiceObjectRequest(Integer requestId, String userId) {
        super(requestId, createRequestMeta(userId, 0L));
    }

    public ServiceObjectRequest(Integer requestId, String userId, long lastSync) {
        super(requestId, createRequestMeta(userId, lastSync));
    }


    private static RequestMeta createRequestMeta(String userId, long lastSync) {
        RequestMeta requestMeta = new RequestMeta();
        requestMeta.setUserId(userId);
        requestMeta.setLastSync(formatDate(lastSync));
        requestMeta.setObjectApiName(SERVICE_REQUEST_C);
        // An empty list rather than null, so AccountIds serializes as an empty array.
        requestMeta.setAccountIds(new ArrayList<AccountId>());
        List<SFDCObjects> objectsList = new ArrayList<>();
        objectsList.add(new SFDCObjects(OBJECT_TRANSLATIONS));
        requestMeta.setSFDCObjects(objectsList);
        return requestMeta;
    }

}
