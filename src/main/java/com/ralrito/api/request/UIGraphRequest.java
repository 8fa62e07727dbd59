/*
 * Builds the UIGraph fetch request. The constructors pass the user id and a last-sync time, 0L
 * when omitted, to createRequestMeta, which sets the UTC last-sync string, an empty account list
 * and one UIGraph object entry, leaving the object API name unset.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.AccountId;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;
import java.util.List;

public class UIGraphRequest extends Request {

    public static final String UI_GRAPH_REQUEST = "UIGraph";

    public UIGraphRequest(Integer requestId, String userId) {
        super(requestId, createRequestMeta(userId, 0L));
    }

    public UIGraphRequest (Integer requestId, String userId, final long lastSync) {
        super(requestId, createRequestMeta(userId, lastSync));
    }

    private static RequestMeta createRequestMeta(String userId, final long lastSync) {
        RequestMeta requestMeta = new RequestMeta();
        requestMeta.setUserId(userId);
        requestMeta.setLastSync(formatDate(lastSync));
        // An empty list rather than null, so AccountIds serializes as an empty array.
        requestMeta.setAccountIds(new ArrayList<AccountId>());
        List<SFDCObjects> objectsList = new ArrayList<>();
        objectsList.add(new SFDCObjects(UI_GRAPH_REQUEST));
        requestMeta.setSFDCObjects(objectsList);
        return requestMeta;
    }

}
