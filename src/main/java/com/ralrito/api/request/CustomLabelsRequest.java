/*
 * Builds a CustomLabels sync request for a user and last-sync time, with no account scope.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;

public class CustomLabelsRequest extends Request{

    public static final String CUSTOM_LABELS_REQUEST = "CustomLabels";

    public CustomLabelsRequest(Integer requestId, String userId, long lastSync) {
        super(requestId, createRequestMeta(userId, lastSync));
    }

    private static RequestMeta createRequestMeta(String userId, long lastSync) {
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        meta.setLastSync(formatDate(lastSync));
        // An empty list rather than null is set, so the JSON carries an empty account array
        // instead of dropping the field.
        meta.setAccountIds(new ArrayList<>());
        ArrayList<SFDCObjects> sfdcObjects = new ArrayList<>();
        sfdcObjects.add(new SFDCObjects(CUSTOM_LABELS_REQUEST));
        meta.setSFDCObjects(sfdcObjects);
        return meta;
    }
}
