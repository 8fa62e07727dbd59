/*
 * Binds the type and url pair that comes with each record in a response, and collects type names
 * as string constants. Unknown keys are ignored, so extra entries in the attributes object do not
 * break binding.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attributes {

    /**
     * Jackson does not bind static fields, so these constants never take part in reading or
     * writing JSON. They only supply fixed type names that can be compared with getType().
     */
    public static final String MARKET_SETTINGS = "Market_Settings__c";
    public static final String ACCOUNT_SHARE = "Account_Share__c";
    public static final String ORDER_TYPE_SETTINGS = "Order_Type_Settings__c";

    @JsonProperty("type")
    private String type;

    public String getType() {
        return type;
    }

    @JsonProperty("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public static final String USER = "User";
    public static final String ACHIEVEMENTS = "success__Reward__c";
    public static final String ACTIVITY = "Activity__c";
    public static final String CONTACT = "Contact";
    public static final String SURVEY_QUESTION = "Survey_Questions__c";
    public static final String TEAM_MEMBER = "success__Team_Member__c";
    public static final String SUCCESS_TEAM_ACHIEVEMENT = "success__Team_Achievement__c";
    public static final String PRODUCT = "Product__c";
    public static final String PRICE_LIST_ITEM = "Price_List_Item__c";
    /**
     * Holds the same text as SURVEY_QUESTION, so both constants match the same type value.
     */
    public static final String SURVEY_QUESTIONS = "Survey_Questions__c";
    public static final String LANGUAGE = "List_of_Value__c";
    public static final String APP_MARKET_SETTINGS = "CP_AppMarketSettings__c";
    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
