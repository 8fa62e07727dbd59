/*
 * Mutable holder for the signed-in user's profile, with no constructor, filled field by field
 * through setters. Beyond plain getters, it derives a display name, three contact flags from one
 * free-text communicationPreference string, and two market checks from region. Quiz standing is
 * kept as point balances, rank details and the current and next QuizLevel.
 */
package com.ralrito.data;

import android.text.TextUtils;

public class Profile {

    private String id;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String emailAddress;
    private String storeId;
    private String region;
    private String allGoPin;
    private String contactId;
    private String role;
    private boolean isActive;
    private String language;
    private int levelPointsBalance;
    private int pointsBalance;
    private int rank;
    /**
     * Boxed so that "no value" (null) can be told apart from a change of 0.
     */
    private Integer rankChange;
    private String rankGroup;
    private int totalContestants;
    private QuizLevel currentLevel;
    private QuizLevel nextLevel;
    private String communicationPreference;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * String.format prints null parts as "null", so a first name with a null last name yields that
     * name followed by " null".
     */
    public String getFullName() {
        return String.format("%s %s", firstName, lastName);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getRegion() {
        return region;
    }

    public String getAllGoPin() {
        return allGoPin;
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * Case-insensitive substring test, false for a null or empty preference. "Email, SMS" enables
     * email and sms but not call, and the word may match inside a longer token.
     */
    public boolean isCpEmailEnabled() {
        return (!TextUtils.isEmpty(communicationPreference)) && communicationPreference.toLowerCase().contains("email");
    }

    public boolean isCpSmsEnabled() {
        return (!TextUtils.isEmpty(communicationPreference)) && communicationPreference.toLowerCase().contains("sms");
    }

    public boolean isCpCallEnabled() {
        return (!TextUtils.isEmpty(communicationPreference)) && communicationPreference.toLowerCase().contains("call");
    }

    /**
     * The literal is the receiver, so a null region gives false rather than throwing. The whole
     * value must match ignoring case: "IRELAND" passes, but any longer text does not.
     */
    public boolean isIrelandMarket() {
        return "ireland".equalsIgnoreCase(region);
    }

    public boolean isAustraliaMarket() {
        return "australia".equalsIgnoreCase(region);
    }

    public String getRole() {
        return role;
    }

    /**
     * The isCp* checks read this string on each call, so a new value changes their results at
     * once.
     */
    public void setCommunicationPreference(String communicationPreference) {
        this.communicationPreference = communicationPreference;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setAllGoPin(String allGoPin) {
        this.allGoPin = allGoPin;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLevelPointsBalance(int levelPointsBalance) {
        this.levelPointsBalance = levelPointsBalance;
    }

    public void setPointsBalance(int pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRankChange(Integer rankChange) {
        this.rankChange = rankChange;
    }

    public void setRankGroup(String rankGroup) {
        this.rankGroup = rankGroup;
    }

    public void setTotalContestants(int totalContestants) {
        this.totalContestants = totalContestants;
    }

    public int getLevelPointsBalance() {
        return levelPointsBalance;
    }

    public int getPointsBalance() {
        return pointsBalance;
    }

    public int getRank() {
        return rank;
    }

    public Integer getRankChange() {
        return rankChange;
    }

    public String getRankGroup() {
        return rankGroup;
    }

    public int getTotalContestants() {
        return totalContestants;
    }

    public QuizLevel getCurrentLevel() {
        return currentLevel;
    }

    public QuizLevel getNextLevel() {
        return nextLevel;
    }

    /**
     * Stores the given QuizLevel reference as is; changes to that object show through
     * getCurrentLevel.
     */
    public void setCurrentLevel(QuizLevel currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setNextLevel(QuizLevel nextLevel) {
        this.nextLevel = nextLevel;
    }
}
