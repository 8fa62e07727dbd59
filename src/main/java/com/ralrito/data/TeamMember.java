package com.ralrito.data;

/**
 * The user's team-member record; its last score is stored as the rank.
 */
public class TeamMember {

    private String id;
    private String name;
    private int successLastScore;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSuccessLastScore() {
        return successLastScore;
    }

    public void setSuccessLastScore(int successLastScore) {
        this.successLastScore = successLastScore;
    }
}
