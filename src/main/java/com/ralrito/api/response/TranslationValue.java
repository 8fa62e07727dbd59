/*
 * Jackson builds each entry through the empty constructor and writes value and label straight into
 * the private fields named by @JsonProperty; keys other than these two are dropped instead of
 * failing.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One picklist entry: the stored value and its translated label.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslationValue {

    @JsonProperty("value")
    private String value;
    @JsonProperty("label")
    private String label;

    public TranslationValue() {
    }

    public TranslationValue(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
