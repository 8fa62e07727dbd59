/*
 * Builds a sync request for the Rewards object, scoped to one account and a last-sync time, by
 * filling a RequestMeta before the Request constructor runs.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.AccountId;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;
import java.util.Collections;

public class AchievementRequest extends Request{

    public static final String REQUEST_TYPE = "Rewards";

    public AchievementRequest(Integer requestId, String userId, String accountId, long lastSync) {
        super(requestId, createRequestMeta(userId, accountId, lastSync));
    }

    /**
     * Static because it is called inside the super(...) argument, where instance members cannot
     * yet be used.
     */
    private static RequestMeta createRequestMeta(String userId, String accountId, long lastSync) {
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        // The epoch-millisecond value is converted by the inherited formatDate before being
        // stored.
        meta.setLastSync(formatDate(lastSync));
        ArrayList<SFDCObjects> objects = new ArrayList<>();
        objects.add(new SFDCObjects(REQUEST_TYPE));
        meta.setSFDCObjects(objects);
        // The single account id is copied into an ArrayList, giving a resizable list instead of
        // the fixed singletonList.
        meta.setAccountIds(new ArrayList<>(Collections.singletonList(new AccountId(accountId))));
        return meta;
    }
}
