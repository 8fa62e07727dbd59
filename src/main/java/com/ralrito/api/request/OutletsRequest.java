/*
 * Builds an Outlets request for a user, with an empty account list.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;

public class OutletsRequest extends Request{

    public static final String REQUEST_TYPE = "Outlets";

    public OutletsRequest(Integer requestId, String userId){
        super(requestId, createRequestMeta(userId));
    }

    /**
     * setLastSync is never called, unlike InitialRequest, which also asks for Outlets but passes a
     * last-sync value.
     */
    private static RequestMeta createRequestMeta(String userId){
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        ArrayList<SFDCObjects> sfdcObjects = new ArrayList<>();
        sfdcObjects.add(new SFDCObjects(REQUEST_TYPE));
        meta.setSFDCObjects(sfdcObjects);
        meta.setAccountIds(new ArrayList<>());
        return meta;
    }
}
