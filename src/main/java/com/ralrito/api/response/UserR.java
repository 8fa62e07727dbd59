/*
 * Jackson fills the private fields from the record's JSON keys Name, Email, Phone and FullPhotoUrl
 * and drops any others; the getters expose them, and a key absent from the JSON leaves its field
 * null.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user record behind an Account_Share__c: the outlet's rep. The photo is a URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserR {

    /**
     * The record's nested attributes object, mapped into Attributes.
     */
    @JsonProperty("attributes")
    private Attributes attributes;

    @JsonProperty("Name")
    private String name;
    @JsonProperty("Email")
    private String email;
    @JsonProperty("Phone")
    private String phone;
    @JsonProperty("FullPhotoUrl")
    private String photoUrl;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
