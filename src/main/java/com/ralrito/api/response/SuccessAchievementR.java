/*
 * Binds an achievement record: id, name, type, assessment, maximum points and a retire date. The
 * retire date arrives as text and a setter parses it into a Date, while the other fields bind
 * directly. TYPE_QUIZ names one type value that can be compared with getType().
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralrito.util.L;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SuccessAchievementR {

    /**
     * Parses with the JVM's default locale and time zone, so a parsed day maps to midnight in the
     * default zone.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final String TYPE_QUIZ = "Quiz";

    @JsonProperty("attributes")
    private Attributes attributes;

    @JsonProperty("Id")
    private String id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Achievement_Type__c")
    private String type;
    @JsonProperty("Assessment__c")
    private String assessmentC;
    @JsonProperty("Maximum_Points_To_Earn__c")
    private int maximumNumberOfRewards;
    /**
     * The field is ignored so that only the annotated setter fills it from the raw string.
     */
    @JsonIgnore
    private Date retireDate;


    /**
     * Jackson routes the retire-date field through this setter. Only
     * ParseException is caught: a bad string is logged and retireDate keeps its previous value,
     * null unless set earlier.
     */
    @JsonProperty("success__Retire_Date__c")
    public void setRetireDate(String retireDate){
        //YEAR-MONTH-dayOfMonth
        try {
            // DateFormat.parse(String) reads from the start of the text and need not use all of
            // it, so a value with a trailing time part still yields the date.
            this.retireDate = retireDate == null ? null : DATE_FORMAT.parse(retireDate);
        } catch (ParseException e) {
            L.log(e);
        }
    }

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

    public String getAssessmentC() {
        return assessmentC;
    }

    public Date getRetireDate() {
        return retireDate;
    }

    public int getMaximumNumberOfRewards() {
        return maximumNumberOfRewards;
    }
}
