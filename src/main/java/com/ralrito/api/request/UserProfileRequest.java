/*
 * Builds the UserProfile fetch request. Both constructors call createRequestMeta, which fills a
 * RequestMeta with the user id, an empty account list and one UserProfile object entry, and hand
 * it with the request id to Request.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.AccountId;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;
import java.util.List;

public class UserProfileRequest extends Request {

    public static final String PROFILE_REQUEST = "UserProfile";

    public UserProfileRequest(Integer requestId, String userId) {
        super(requestId, createRequestMeta(userId, 0L));
    }

    public UserProfileRequest(Integer requestId, String userId, final long lastSync) {
        super(requestId, createRequestMeta(userId, lastSync));
    }

    /**
     * The user id is the only per-request value set here, and the account list is empty rather
     * than null.
     */
    private static RequestMeta createRequestMeta(String userId, long lastSync) {
        RequestMeta requestMeta = new RequestMeta();
        requestMeta.setUserId(userId);
        requestMeta.setAccountIds(new ArrayList<AccountId>());
        List<SFDCObjects> objectsList = new ArrayList<>();
        objectsList.add(new SFDCObjects(PROFILE_REQUEST));
        requestMeta.setSFDCObjects(objectsList);
        return requestMeta;
    }

}
