/*
 * Pairs a record field name with its string value, serialized as the FieldName and Value JSON
 * keys.
 */
package com.ralrito.api.request.common;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FieldValue {

    @JsonProperty("FieldName")
    private final String fieldName;

    @JsonProperty("Value")
    private final String value;

    public FieldValue(String fieldName, String value) {
        this.fieldName = fieldName;
        this.value = value;
    }

}
