/*
 * Holds one attachment id, serialized by Jackson under the lower-case key attachmentId.
 */
package com.ralrito.api.request.common;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AttachmentId {

    @JsonProperty("attachmentId")
    private final String attachmentId;

    public AttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

}
