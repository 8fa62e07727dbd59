/*
 * Immutable record of an earned achievement, shaped to sit in the same pager as quiz items through
 * QuizPagerItem. Both points totals are kept, but the pager-facing getPoints reports only the
 * scored value, and isCompleted reports true for every instance, so any achievement shown there
 * counts as finished.
 */
package com.ralrito.data;

import java.util.Date;

public class Achievement implements QuizPagerItem
{

    private final String id;

    private final String name;

    /**
     * Points the achievement could award; a value of exactly 0 is what isLevelUpAchievement tests
     * for.
     */
    private final int pointsOpportunity;

    private final int pointsScored;

    private final String status;

    private final Date startDate;

    private final Date dueDate;

    public Achievement(String id,
                       String name,
                       int pointsOpportunity,
                       int pointsScored,
                       String status,
                       Date startDate,
                       Date dueDate)
    {
        this.id = id;
        this.name = name;
        this.pointsOpportunity = pointsOpportunity;
        this.pointsScored = pointsScored;
        this.status = status;
        this.startDate = startDate;
        this.dueDate = dueDate;
    }

    public String getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public int getPointsOpportunity()
    {
        return pointsOpportunity;
    }

    public int getPointsScored()
    {
        return pointsScored;
    }

    public String getStatus()
    {
        return status;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public Date getDueDate()
    {
        return dueDate;
    }

    /**
     * Reports pointsScored, not pointsOpportunity: an achievement offering 50 and scoring 30 shows
     * 30.
     */
    @Override
    public int getPoints()
    {
        return pointsScored;
    }

    /**
     * Constant true; no field is consulted, so the status string has no effect on this result.
     */
    @Override
    public boolean isCompleted()
    {
        return true;
    }

    /**
     * Overload taking an Achievement: compares every field, treating two nulls as equal for the
     * string and Date fields and comparing both point counts exactly; a null argument throws
     * NullPointerException.
     */
    public boolean equals(Achievement achievement)
    {
        return (id != null ? id.equals(achievement.getId()) : achievement.getId() == null) &&
                (name != null ? name.equals(achievement.getName()) : achievement.getName() == null) &&
                pointsScored == achievement.getPointsScored() &&
                (status != null ? status.equals(achievement.getStatus()) : achievement.getStatus() == null) &&
                (startDate != null ? startDate.equals(achievement.startDate) : achievement.startDate == null) &&
                (dueDate != null ? dueDate.equals(achievement.dueDate) : achievement.dueDate == null) &&
                pointsOpportunity == achievement.getPointsOpportunity();
    }

    /**
     * True only when pointsOpportunity is exactly 0, whatever was scored.
     */
    public boolean isLevelUpAchievement()
    {
        return pointsOpportunity == 0;
    }

    /**
     * Dates are printed as epoch milliseconds through getTime rather than Date's own text form.
     */
    @Override
    public String toString()
    {
        return "Achievement{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pointsOpportunity=" + pointsOpportunity +
                ", pointsScored=" + pointsScored +
                ", status='" + status + '\'' +
                ", startDate=" + startDate.getTime() +
                ", dueDate=" + dueDate.getTime() +
                '}';
    }
}
