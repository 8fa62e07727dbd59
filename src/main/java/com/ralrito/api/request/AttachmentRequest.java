/*
 * Builds an Attachments request for a list of attachment ids, with includeBody on and an empty
 * account list; no last-sync value is set. getAttachmentIds turns the plain string ids into
 * AttachmentId objects for the metadata.
 */
package com.ralrito.api.request;

import com.ralrito.api.request.common.AttachmentId;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.request.common.RequestMeta;
import com.ralrito.api.request.common.SFDCObjects;

import java.util.ArrayList;
import java.util.List;

public class AttachmentRequest extends Request{

    public static final String REQUEST_TYPE = "Attachments";

    public AttachmentRequest(Integer requestId, String userId, List<String> attachmentIds) {
        super(requestId, createRequestMeta(userId, attachmentIds));
    }

    private static RequestMeta createRequestMeta(String userId, List<String> attachmentIds) {
        RequestMeta meta = new RequestMeta();
        meta.setUserId(userId);
        ArrayList<SFDCObjects> objects = new ArrayList<>();
        objects.add(new SFDCObjects(REQUEST_TYPE));
        meta.setSFDCObjects(objects);
        meta.setIncludeBody(true);
        // An empty list, not null, is set so the JSON carries an empty array instead of omitting
        // the field.
        meta.setAccountIds(new ArrayList<>());
        meta.setAttachmentIds(getAttachmentIds(attachmentIds));
        return meta;
    }

    /**
     * Keeps input order; an empty input gives an empty list, while a null input throws
     * NullPointerException in the loop, so the constructor fails.
     */
    private static List<AttachmentId> getAttachmentIds(List<String> attachmentIds) {
        List<AttachmentId> ids = new ArrayList<>();
        for (String id : attachmentIds) {
            ids.add(new AttachmentId(id));
        }
        return ids;
    }
}
