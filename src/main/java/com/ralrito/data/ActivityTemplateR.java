package com.ralrito.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralrito.api.response.SurveyR;

/**
 * Template of an Activity__c record: the id of its quiz survey and, where sent, the survey itself.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityTemplateR {

    @JsonProperty("Retailer_Quiz_Assessment__c")
    private String retailerQuizAssessmentC;
    @JsonProperty("Retailer_Quiz_Assessment__r")
    private SurveyR retailerQuizAssessmentR;

    public String getRetailerQuizAssessmentC() {
        return retailerQuizAssessmentC;
    }

    public SurveyR getRetailerQuizAssessmentR() {
        return retailerQuizAssessmentR;
    }
}
