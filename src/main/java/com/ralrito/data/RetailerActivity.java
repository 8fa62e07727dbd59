/*
 * Read-only record of a retailer activity: identifiers, name, status text, points on offer, start
 * and due dates, and the linked survey id. All fields are set in the constructor and there are no
 * setters.
 */
package com.ralrito.data;

import java.util.Date;

public class RetailerActivity {
    private Date dueDate;
    private String id;
    private String name;
    private int pointsOpportunity;
    private Date startDate;
    private String status;
    private String surveyId;


    public RetailerActivity(String id, String name, String status, int pointsOpportunity, Date startDate, Date dueDate, String surveyId) {
        this.dueDate = dueDate;
        this.id = id;
        this.name = name;
        this.pointsOpportunity = pointsOpportunity;
        this.startDate = startDate;
        this.status = status;
        this.surveyId = surveyId;
    }

    /**
     * Returns the stored Date itself, so changing it through this reference changes the activity's
     * due date.
     */
    public Date getDueDate() {
        return dueDate;
    }

    public String getId() {
        return id;
    }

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

    public String getSurveyId() {
        return surveyId;
    }
}
