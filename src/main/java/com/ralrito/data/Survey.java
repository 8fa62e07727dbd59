/*
 * Survey shown as a quiz pager item. It carries its metadata and a question list that is filled
 * after construction through addQuestion. getPoints reports pointsOpportunity, and isCompleted is
 * fixed at false. Equality uses the metadata fields, and hashing uses only the id. Being
 * Serializable, the survey can be passed whole, together with its SurveyQuestion list.
 */
package com.ralrito.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Survey implements QuizPagerItem, Serializable {

    private String id;
    private String name;
    private String status;
    private int pointsOpportunity;
    private Date startDate, dueDate;
    /**
     * A count given at construction; it is separate from questions, and nothing here keeps it
     * equal to questions.size().
     */
    private int noOfQuestions;
    private int passingScore;
    /**
     * Questions start as an empty list and grow through addQuestion. getQuestions returns this same
     * list, so callers' changes reach the survey.
     */
    private List<SurveyQuestion> questions = new ArrayList<>();
    private String activityId;
    private final NotificationStatus notificationStatus;

    public Survey(String id, String name, String status, int pointsOpportunity, Date startDate, Date dueDate, int noOfQuestions, int passingScore, String activityId, NotificationStatus notificationStatus) {
        this.dueDate = dueDate;
        this.id = id;
        this.name = name;
        this.pointsOpportunity = pointsOpportunity;
        this.startDate = startDate;
        this.status = status;
        this.noOfQuestions = noOfQuestions;
        this.passingScore = passingScore;
        this.activityId = activityId;
        this.notificationStatus = notificationStatus;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getPointsOpportunity() {
        return pointsOpportunity;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public void addQuestion(final SurveyQuestion surveyQuestion) {
        questions.add(surveyQuestion);
    }

    public List<SurveyQuestion> getQuestions() {
        return questions;
    }

    public int getNoOfQuestions() {
        return noOfQuestions;
    }

    public int getPassingScore() {
        return passingScore;
    }

    /**
     * Returns false whatever status holds, so pager items built from surveys never show as
     * completed.
     */
    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public int getPoints() {
        return pointsOpportunity;
    }

    public String getActivityId() {
        return activityId;
    }

    public NotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    /**
     * Compares points, question count, passing score, id, name, status and both dates. questions,
     * activityId and notificationStatus are ignored, so two surveys with different question lists
     * can be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Survey survey = (Survey) o;

        return pointsOpportunity == survey.pointsOpportunity && noOfQuestions == survey.noOfQuestions && passingScore == survey.passingScore && !(id != null ? !id
                .equals(survey.id) : survey.id != null) && !(name != null ? !name.equals(survey.name) : survey.name != null) && !(status != null ? !status.equals(survey.status)
                : survey.status != null) && !(startDate != null ? !startDate.equals(survey.startDate) : survey.startDate != null) && !(dueDate != null ? !dueDate.equals(survey.dueDate)
                : survey.dueDate != null);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /**
     * Dates are printed as epoch milliseconds via getTime, and the question list uses each
     * SurveyQuestion's toString.
     */
    @Override
    public String toString() {
        return "Survey{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", pointsOpportunity=" + pointsOpportunity +
                ", startDate=" + startDate.getTime() +
                ", dueDate=" + dueDate.getTime() +
                ", noOfQuestions=" + noOfQuestions +
                ", passingScore=" + passingScore +
                ", questions=" + questions +
                '}';
    }
}
