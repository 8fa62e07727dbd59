/*
 * Builds a GetRetailerActivities request scoped to one account and a last-sync time, filling a
 * RequestMeta that the Request constructor receives.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.AccountId;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;
import java.util.Collections;

public class GetRetailerActivitiesRequest extends Request {
    public static final String REQUEST_TYPE = "GetRetailerActivities";

    public GetRetailerActivitiesRequest(Integer requestId, String userId, String accountId, long lastSync) {
        super(requestId, createRequestMeta(userId, accountId, lastSync));
    }

    /**
     * Static because it runs inside the super(...) argument, before the instance exists.
     */
    private static RequestMeta createRequestMeta(String userId, String accountId, long lastSync) {
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        meta.setLastSync(formatDate(lastSync));
        ArrayList<SFDCObjects> objects = new ArrayList<>();
        objects.add(new SFDCObjects(REQUEST_TYPE));
        meta.setSFDCObjects(objects);
        // The account id is copied into a resizable ArrayList, giving exactly one entry.
        meta.setAccountIds(new ArrayList<>(Collections.singletonList(new AccountId(accountId))));
        return meta;
    }
}
