/*
 * Carries only the image address of a badge type from a response record; every other key in the
 * record is ignored during binding.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BadgeTypeR {

    @JsonProperty("success__Image_URL__c")
    private String successImageUrl;

    public String getSuccessImageUrl() {
        return successImageUrl;
    }

    public void setSuccessImageUrl(String successImageUrl) {
        this.successImageUrl = successImageUrl;
    }

}
