/*
 * Binds a topic record: id, name, background colour and image URL, plus the shared Attributes.
 * Colour and URL are kept as the raw strings received, with no parsing or checking.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicR {

    @JsonProperty("attributes")
    private Attributes attributes;

    @JsonProperty("Id")
    private String id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Background_Colour__c")
    private String backgroundColor;
    @JsonProperty("Image_URL__c")
    private String imageUrl;

    public Attributes getAttributes() {
        return attributes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

}
