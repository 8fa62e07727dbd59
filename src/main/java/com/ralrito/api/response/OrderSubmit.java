/*
 * Binds the result of one submission: the created id, a success flag and a list of error strings.
 * Unknown keys are ignored.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderSubmit {

    @JsonProperty("id")
    private String id;
    @JsonProperty("success")
    private boolean success;
    @JsonProperty("errors")
    private List<String> errors;

    public String getId() {
        return id;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getErrors() {
        return errors;
    }
}
