/*
 * One survey question: its text, type, raw options string, correct answer, creation date, sort
 * order, active flag and retailer content, tied to a survey by surveyId. It is Serializable so
 * that it can travel inside a serialized Survey. equals compares content while hashCode uses only
 * the id, which keeps the two consistent.
 */
package com.ralrito.data;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class SurveyQuestion implements Serializable {

    private boolean isActive;
    private String id;
    private String question;
    private String type;
    /**
     * A single raw string; nothing here parses it into separate choices.
     */
    private String options;
    private String correctAnswer;
    private Date createdDate;
    private String surveyId;
    /**
     * Kept as given; no code here sorts questions by it, so any ordering happens where the list is
     * used.
     */
    private int sortOrder;
    private String retailerContent;

    /**
     * The survey argument is stored as surveyId; argument order differs from field order, so
     * callers must follow the parameter list.
     */
    public SurveyQuestion(String id, String activityId, String survey, String question, String options, String type, String correctAnswer, Date createdDate, int sortOrder, boolean isActive, String retailerContent) {
        this.correctAnswer = correctAnswer;
        this.createdDate = createdDate;
        this.id = id;
        this.options = options;
        this.question = question;
        this.type = type;
        this.surveyId = survey;
        this.sortOrder = sortOrder;
        this.isActive = isActive;
        this.retailerContent = retailerContent;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getId() {
        return id;
    }

    public String getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public String getType() {
        return type;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getRetailerContent() {
        return retailerContent;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Compares active flag, sort order, id, text, type, options, correct answer, creation date and
     * retailer content. surveyId is not compared, so identical questions from two surveys are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SurveyQuestion that = (SurveyQuestion) o;

        return isActive == that.isActive && sortOrder == that.sortOrder && !(id != null ? !id.equals(that.id) : that.id != null) && !(question != null ? !question.equals(that.question)
                : that.question != null) && !(type != null ? !type.equals(that.type) : that.type != null) && !(options != null ? !options.equals(that.options) : that.options != null) && !(correctAnswer != null ? !correctAnswer.equals(that.correctAnswer)
                : that.correctAnswer != null) && !(createdDate != null ? !createdDate.equals(that.createdDate) : that.createdDate != null) && !(retailerContent != null ? !retailerContent.equals(that.retailerContent) : that
                .retailerContent != null);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /**
     * createdDate is printed as epoch milliseconds and the string fields in single quotes.
     */
    @Override
    public String toString() {
        return "SurveyQuestion{" +
                "isActive=" + isActive +
                ", id='" + id + '\'' +
                ", question='" + question + '\'' +
                ", type='" + type + '\'' +
                ", options='" + options + '\'' +
                ", correctAnswer='" + correctAnswer + '\'' +
                ", createdDate=" + createdDate.getTime() +
                ", surveyId='" + surveyId + '\'' +
                ", sortOrder=" + sortOrder +
                ", retailerContent='" + retailerContent + '\'' +
                '}';
    }
}
