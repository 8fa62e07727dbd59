/*
 * Builds the combined request that asks for the UIGraph, UserProfile and Outlets objects together
 * for one user, with no account scope. The two constructors differ only in the last-sync value
 * given to the shared builder.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;

public class InitialRequest extends Request{

    public static final String UI_GRAPH_REQUEST = "UIGraph";
    public static final String OUTLETS_REQUEST = "Outlets";
    public static final String PROFILE_REQUEST = "UserProfile";

    public InitialRequest(Integer requestId, String userId) {
        // Passes 0 as the last sync, so it behaves the same as the three-argument constructor
        // called with lastSync 0.
        super(requestId, createRequestMeta(userId,0));
    }


    public InitialRequest(Integer requestId, String userId, long lastSync) {
        super(requestId, createRequestMeta(userId, lastSync));
    }

    private static RequestMeta createRequestMeta(String userId, long lastSync) {
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        meta.setLastSync(formatDate(lastSync));
        // Empty rather than null, so the JSON carries an empty account array instead of omitting
        // it.
        meta.setAccountIds(new ArrayList<>());
        ArrayList<SFDCObjects> sfdcObjects = new ArrayList<>();
        // All three object names go into one list, so a single request covers all of them in the
        // order UIGraph, UserProfile, Outlets.
        sfdcObjects.add(new SFDCObjects(UI_GRAPH_REQUEST));
        sfdcObjects.add(new SFDCObjects(PROFILE_REQUEST));
        sfdcObjects.add(new SFDCObjects(OUTLETS_REQUEST));
        meta.setSFDCObjects(sfdcObjects);
        return meta;
    }
}
