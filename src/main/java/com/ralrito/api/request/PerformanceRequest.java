/*
 * Builds a Performance request for one account, with includeBody always set to true.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.AccountId;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;
import java.util.Collections;

public class PerformanceRequest extends Request{

    public static final String REQUEST_TYPE = "Performance";

    public PerformanceRequest(Integer requestId, String userId, String accountId, long lastSync) {
        super(requestId, createRequestMeta(userId, accountId, lastSync));
    }

    /**
     * Static because it runs inside the super(...) call, before the instance exists.
     */
    private static RequestMeta createRequestMeta(String userId, String accountId, long lastSync) {
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        ArrayList<SFDCObjects> sfdcObjects = new ArrayList<>();
        sfdcObjects.add(new SFDCObjects(REQUEST_TYPE));
        meta.setSFDCObjects(sfdcObjects);
        // The account id is copied into a resizable ArrayList holding exactly one entry.
        meta.setAccountIds(new ArrayList<>(Collections.singletonList(new AccountId(accountId))));
        meta.setIncludeBody(true);
        return meta;
    }
}
