/*
 * Binds one picklist field with its value-to-label translations and maps stored values to their
 * labels.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PickListData {

    @JsonProperty("fieldname")
    private String fieldname;
    @JsonProperty("values")
    private List<TranslationValue> values;

    public List<TranslationValue> getPickListData() {
        return values;
    }

    public String getFieldName() {
        return fieldname;
    }

    /**
     * Scans the list in order and returns the first matching label. With an entry A labelled
     * Alpha, A gives Alpha, while B comes back unchanged as B.
     */
    public String getLabelByValue(String value) {
        String label = value;
        for (TranslationValue translationValue : values) {
            if (value.equals(translationValue.getValue())) {
                label = translationValue.getLabel();
                break;
            }
        }
        return label;
    }


}
