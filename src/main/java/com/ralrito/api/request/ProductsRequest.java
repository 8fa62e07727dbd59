/*
 * Builds a Products sync request for one account and last-sync time, where the caller chooses
 * through IncludeBody whether bodies are requested.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.AccountId;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;
import java.util.Collections;

public class ProductsRequest extends Request {

    public static final String REQUEST_TYPE = "Products";

    public ProductsRequest(Integer requestId, String userId, String accountId, long lastSync,  IncludeBody body) {
        super(requestId, createRequestMeta(userId, accountId, lastSync, body));
    }

    /**
     * Fills user, formatted last sync, the Products object name and one account id before the body
     * choice.
     */
    private static RequestMeta createRequestMeta(String userId, String accountId, long lastSync, IncludeBody body) {
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        meta.setLastSync(formatDate(lastSync));
        ArrayList<SFDCObjects> sfdcObjects = new ArrayList<>();
        sfdcObjects.add(new SFDCObjects(REQUEST_TYPE));
        meta.setSFDCObjects(sfdcObjects);
        meta.setAccountIds(new ArrayList<>(Collections.singletonList(new AccountId(accountId))));
        // Only INCLUDE_BODY gives true; DO_NOT_INCLUDE_BODY and a null argument both give false.
        meta.setIncludeBody(body == IncludeBody.INCLUDE_BODY);
        return meta;
    }
}
