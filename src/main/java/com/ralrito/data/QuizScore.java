/*
 * Immutable pair of a quiz id and its pointScoredC value. toString writes both out, quoting the
 * id.
 */
package com.ralrito.data;

public class QuizScore {

    private final String quizId;
    private final int pointScoredC;

    public QuizScore(String quizId, int pointScoredC) {
        this.quizId = quizId;
        this.pointScoredC = pointScoredC;
    }

    public String getQuizId() {
        return quizId;
    }

    public int getPointScoredC() {
        return pointScoredC;
    }

    @Override
    public String toString() {
        return "QuizScore{" +
                "quizId='" + quizId + '\'' +
                ", pointScoredC=" + pointScoredC +
                '}';
    }
}
