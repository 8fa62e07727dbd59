/*
 * Builds a sync request for the Content object for one account and last-sync time, where the
 * caller chooses through IncludeBody whether bodies are requested.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.AccountId;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;
import java.util.Collections;

public class ContentRequest extends Request {

    public static final String REQUEST_TYPE = "Content";

    /**
     * IncludeBody is an enum rather than a boolean so call sites state the choice by name.
     */
    public ContentRequest(Integer requestId, String userId, String accountId, long lastSync, IncludeBody includeBody) {
        super(requestId, createRequestMeta(userId, accountId, lastSync, includeBody));
    }

    private static RequestMeta createRequestMeta(String userId, String accountId, long lastSync, IncludeBody includeBody) {
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        meta.setLastSync(formatDate(lastSync));
        ArrayList<SFDCObjects> objects = new ArrayList<>();
        objects.add(new SFDCObjects(REQUEST_TYPE));
        meta.setSFDCObjects(objects);
        // Only INCLUDE_BODY gives true; DO_NOT_INCLUDE_BODY and a null argument both give false,
        // so a null does not throw here.
        meta.setIncludeBody(includeBody == IncludeBody.INCLUDE_BODY);
        meta.setAccountIds(new ArrayList<>(Collections.singletonList(new AccountId(accountId))));
        return meta;
    }
}
