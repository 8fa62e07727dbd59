/*
 * A mutable holder for the signed-in retailer's ids, name, email, role, points, level details,
 * reward and active flags and PIN, built with the default constructor and filled field by field.
 * Getters exist only for the points, level, level names, next-level threshold and PIN.
 */
package com.ralrito.data;

/**
 * The signed-in user as a retailer, filled through its setters and kept as JSON in
 * SettingsPreferences. No setter fills level, so getLevel() reads 0.
 */
public class Retailer {

    private String id;
    /**
     * A second id kept apart from id; both are plain strings with no format check.
     */
    private String contactId;
    private String name;
    private String email;
    private String role;
    /**
     * Counts default to 0 until their setters are called.
     */
    private int points;
    private int level;
    private String levelName;
    private String nextLevelName;
    private int nextLevelThreshold;
    /**
     * Both flags default to false until set.
     */
    private boolean rewardsAvailable;
    private boolean active;
    /**
     * Held as text, so a PIN such as "0042" keeps its leading zeros.
     */
    private String allGoPin;

    public void setId(String id) {
        this.id = id;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getNextLevelName() {
        return nextLevelName;
    }

    public void setNextLevelName(String nextLevelName) {
        this.nextLevelName = nextLevelName;
    }

    public int getNextLevelThreshold() {
        return nextLevelThreshold;
    }

    public void setNextLevelThreshold(int nextLevelThreshold) {
        this.nextLevelThreshold = nextLevelThreshold;
    }

    public void setRewardsAvailable(boolean rewardsAvailable) {
        this.rewardsAvailable = rewardsAvailable;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getAllGoPin() {
        return allGoPin;
    }

    public void setAllGoPin(String allGoPin) {
        this.allGoPin = allGoPin;
    }
}
