/*
 * Mutable holder for the request_meta JSON object. Request builders create it empty, call the
 * setters for the fields their request needs, and Jackson serializes each annotated field under
 * its JSON key. Fields that are never set stay null. The setters store the caller's list itself,
 * so later changes to that list show in the serialized request.
 */
package com.ralrito.api.request.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RequestMeta {

    @JsonProperty("UserId")
    private String userId;

    @JsonProperty("ObjectApiName")
    private String objectApiName;

    @JsonProperty("last_sync")
    private String lastSync;

    /**
     * Serialized as objects; each entry's type string names what is requested, such as UIGraph,
     * UserProfile or UpdateObjectData.
     */
    @JsonProperty("objects")
    private List<SFDCObjects> sfdcObjects;

    @JsonProperty("AccountIds")
    private List<AccountId> accountIds;

    @JsonProperty("FieldValues")
    private List<FieldValue> fieldValues;

    @JsonProperty("attachmentIds")
    private List<AttachmentId> attachmentIds;

    @JsonProperty("include_body")
    private Boolean includeBody;

    @JsonProperty("urls")
    private List<Object> urls;

    @JsonProperty("ids")
    private List<Object> ids;

    @JsonProperty("push")
    private List<Push> push;

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    public void setSFDCObjects(List<SFDCObjects> sfdcObjects) {
        this.sfdcObjects = sfdcObjects;
    }

    public void setAccountIds(final List<AccountId> accountIds) {
        this.accountIds = accountIds;
    }

    public void setAttachmentIds(List<AttachmentId> attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    /**
     * Carries the same key as the userId field, so both map to UserId.
     */
    @JsonProperty("UserId")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIncludeBody(Boolean includeBody) {
        this.includeBody = includeBody;
    }

    public void setUrls(List<Object> urls) {
        this.urls = urls;
    }

    public void setIds(List<Object> ids) {
        this.ids = ids;
    }

    public void setPush(List<Push> push) {
        this.push = push;
    }

    public void setObjectApiName(final String objectApiName) {
        this.objectApiName = objectApiName;
    }

    public void setFieldValues(final List<FieldValue> fieldValues) {
        this.fieldValues = fieldValues;
    }

    /**
     * Only sfdcObjects and userId can be read back; the other fields are write-only from Java.
     */
    public List<SFDCObjects> getSfdcObjects() {
        return sfdcObjects;
    }

    public String getUserId() {
        return userId;
    }

}
