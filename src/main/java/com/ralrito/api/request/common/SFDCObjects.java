/*
 * Names one requested object kind by its type string, serialized under the JSON key type.
 */
package com.ralrito.api.request.common;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SFDCObjects {

    @JsonProperty("type")
    private final String type;

    public SFDCObjects(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
