/*
 * Binds a survey record: id, name, type, language, question count, passing score, and the id
 * stored in Retailer_Content__c, which is exposed as relatedContentId. Unknown keys are ignored.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties (ignoreUnknown = true)
public class SurveyR {

    // Uses the top-level Attributes class, which also provides type and url getters.
    @JsonProperty("attributes")
    private Attributes attributes;

    @JsonProperty("Id")
    private String id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Type__c")
    private String type;
    @JsonProperty("Language__c")
    private String language;
    // Both counts are primitive ints, so a missing key leaves 0. Under Jackson's default settings,
    // a JSON null also becomes 0.
    @JsonProperty("No_of_Questions__c")
    private int numberOfQuestions;
    @JsonProperty("Passing_Score__c")
    private int passingScore;
    @JsonProperty("Retailer_Content__c")
    private String relatedContentId;



    public Attributes getAttributes() {
        return attributes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
    public String getLanguage() {
        return language;
    }

    public int getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public int getPassingScore() {
        return passingScore;
    }

    public String getRelatedContentId() {
        return relatedContentId;
    }
}
