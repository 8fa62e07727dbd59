/*
 * Binds the outer envelope of a reply: a status string, the list of Responses and an attributed
 * message. Record data is reached through getResponses(), then through each entry's getResponse().
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SalesforceResponse {

    public static final String STATUS_OK = "ok";
    @JsonProperty("status")
    private String status;
    @JsonProperty("responses")
    private List<Responses> responses;
    @JsonProperty("attributed_message")
    private String attributedMessage;

    public String getStatus() {
        return status;
    }

    public List<Responses> getResponses() {
        return responses;
    }

    public String getAttributedMessage() {
        return attributedMessage;
    }
}
