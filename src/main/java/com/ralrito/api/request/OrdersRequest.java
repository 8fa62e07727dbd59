/*
 * Builds an Orders sync request for one account and last-sync time, always asking for bodies.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.AccountId;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;
import java.util.Collections;

public class OrdersRequest extends Request {

    public static final String REQUEST_TYPE = "Orders";

    public OrdersRequest(Integer requestId, String userId, String accountId, long lastSync) {
        super(requestId, createRequestMeta(userId, accountId, lastSync));
    }

    /**
     * Static because it is evaluated in the super(...) argument, before the instance exists.
     */
    private static RequestMeta createRequestMeta(String userId, String accountId, long lastSync) {
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        meta.setLastSync(formatDate(lastSync));
        ArrayList<SFDCObjects> objects = new ArrayList<>();
        objects.add(new SFDCObjects(REQUEST_TYPE));
        meta.setSFDCObjects(objects);
        // Fixed to true here, unlike Content and Products where the caller chooses.
        meta.setIncludeBody(true);
        // The account id is copied into a resizable ArrayList with exactly one entry.
        meta.setAccountIds(new ArrayList<>(Collections.singletonList(new AccountId(accountId))));
        return meta;
    }
}
