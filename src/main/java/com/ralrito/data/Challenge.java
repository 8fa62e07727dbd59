/*
 * Quiz challenge record, created either from stored fields or from a survey plus its incentive.
 * Everything but the related-content flag is fixed at construction; that flag starts false and
 * changes only through its setter.
 */
package com.ralrito.data;

import com.ralrito.api.response.SuccessAchievementR;
import com.ralrito.api.response.SurveyR;

import java.io.Serializable;

public class Challenge implements Serializable {
    /**
     * Only mutable field, and it is not part of equals.
     */
    private boolean relatedContentAvailable;
    private final String id;
    private final String name;
    /**
     * Expiry as a long; the survey constructor stores the retire date's getTime milliseconds, or 0
     * when there is none.
     */
    private final long expireDate;
    private final int points;
    private final int passingScore;
    private final String relatedContentId;
    private final long publishTime;
    private final NotificationStatus status;

    public Challenge(String id, String name, long expireDate, int points, int passingScore, String relatedContentId, long publishTime, NotificationStatus status) {
        this.id = id;
        this.name = name;
        this.expireDate = expireDate;
        this.points = points;
        this.passingScore = passingScore;
        this.relatedContentId = relatedContentId;
        this.publishTime = publishTime;
        this.status = status;
    }

    /**
     * Survey-based form: a missing retire date becomes an expireDate of 0, points come from the
     * incentive's maximum number of rewards, publishTime is 0 and status starts as NEW.
     */
    public Challenge(SuccessAchievementR surveyIncentive, SurveyR survey) {
        this.id = survey.getId();
        this.name = survey.getName();
        this.expireDate = surveyIncentive.getRetireDate() != null ? surveyIncentive.getRetireDate().getTime() : 0;
        this.points = surveyIncentive.getMaximumNumberOfRewards();
        this.passingScore = survey.getPassingScore();
        this.relatedContentId = survey.getRelatedContentId();
        this.publishTime = 0;
        this.status = NotificationStatus.NEW;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public int getPassingScore() {
        return passingScore;
    }

    public int getPoints() {
        return points;
    }

    public String getRelatedContentId() {
        return relatedContentId;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    public void setRelatedContentAvailable(boolean relatedContentAvailable) {
        this.relatedContentAvailable = relatedContentAvailable;
    }

    public boolean isRelatedContentAvailable() {
        return relatedContentAvailable;
    }

    /**
     * Overload taking a Challenge: matches id, name and related content id with null matching
     * null, plus passing score, expiry and points exactly; publishTime, status and the
     * availability flag are ignored, so a NEW and an OPENED copy compare equal.
     */
    public boolean equals(Challenge challenge) {
        return (id != null ? id.equals(challenge.getId()) : challenge.getId() == null) &&
                (name != null ? name.equals(challenge.getName()) : challenge.getName() == null) &&
                (relatedContentId != null ? relatedContentId.equals(challenge.getRelatedContentId()) : challenge.getRelatedContentId() == null) &&
                passingScore == challenge.getPassingScore() &&
                expireDate == challenge.getExpireDate() &&
                points == challenge.getPoints();
    }
}
