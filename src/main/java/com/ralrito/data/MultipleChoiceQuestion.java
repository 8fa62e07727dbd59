/*
 * Quiz question whose answer options are held as one semicolon-separated string and turned into
 * lettered, shuffled Answer objects on demand. Questions sort by ascending difficulty, and
 * equals(Datum) checks a question against a survey-question datum.
 */
package com.ralrito.data;

import com.ralrito.api.response.Datum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultipleChoiceQuestion implements Serializable, Comparable<MultipleChoiceQuestion> {
    /**
     * Character code of lowercase 'a', the first answer label.
     */
    private static final int A_ASCII_CODE = 97;

    private final String id;
    private final String challengeId;
    private final String question;
    private final String options;
    private final String type;
    private final String correctAnswer;
    private final int difficultyLevel;

    public MultipleChoiceQuestion(String id, String challengeId, String question, String type, String options,
                                  String correctAnswer, int difficultyLevel) {
        this.id = id;
        this.challengeId = challengeId;
        this.question = question;
        this.options = options;
        this.type = type;
        this.correctAnswer = correctAnswer;
        this.difficultyLevel = difficultyLevel;
    }

    public String getId() {
        return id;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public String getQuestion() {
        return question;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public String getType() {
        return type;
    }

    public String getOptions() {
        return options;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    /**
     * Ascending by difficultyLevel: level 1 sorts before level 3.
     */
    @Override
    public int compareTo(MultipleChoiceQuestion another) {
        return Integer.valueOf(getDifficultyLevel()).compareTo(another.getDifficultyLevel());
    }

    /**
     * Each call reshuffles, so letters can move between calls. Options must be non-empty, since an
     * empty string makes charAt(-1) throw StringIndexOutOfBoundsException, and a null
     * correctAnswer throws when trimmed.
     */
    public List<Answer> getAnswers() {
        List<Answer> answers = new ArrayList<Answer>();
        String validOptions;
        // Drops one trailing ';' so the split does not see a final separator.
        if (options.charAt(options.length() - 1) == ';') {
            validOptions = options.substring(0, options.length() - 1);
        } else {
            validOptions = options;
        }

        // Padding every ';' to '; ' and splitting on '; ' accepts both separators: "Red;
        // Blue;Green;" becomes "Red;  Blue; Green" and splits into "Red", " Blue", "Green"; texts
        // keep any leading space.
        String answerStrings[] = validOptions.replace(";", "; ").split("; ");

        for (String answerString : answerStrings) {
            // Correctness compares trimmed text, so " Blue" matches a correctAnswer of "Blue"; it
            // is set before the letter labels are added.
            answers.add(new Answer(answerString, answerString.trim().equals(correctAnswer.trim())));
        }

        // Letters are assigned after shuffling, so "a." marks the first position, not the first
        // option: with three answers the labels are a, b and c.
        Collections.shuffle(answers);
        for (int i = 0; i < answers.size(); i++) {
            Answer answer = answers.get(i);
            answer.setText(String.format("%s. %s", (char) (A_ASCII_CODE + i), answer.getText()));
        }

        return answers;
    }

    /**
     * Maps fields to the datum's survey names: challengeId to getSurveyC, options to
     * getResponseOptions, type to getQuestionType; strings match null to null and difficulty must
     * be equal.
     */
    public boolean equals(Datum surveyQuestionDatum) {
        return (id != null ? id.equals(surveyQuestionDatum.getId()) : surveyQuestionDatum.getId() == null) &&
                (challengeId != null ? challengeId.equals(surveyQuestionDatum.getSurveyC()) : surveyQuestionDatum.getSurveyC() == null) &&
                (question != null ? question.equals(surveyQuestionDatum.getQuestion()) : surveyQuestionDatum.getQuestion() == null) &&
                (options != null ? options.equals(surveyQuestionDatum.getResponseOptions()) : surveyQuestionDatum.getResponseOptions() == null) &&
                (type != null ? type.equals(surveyQuestionDatum.getQuestionType()) : surveyQuestionDatum.getQuestionType() == null) &&
                (correctAnswer != null ? correctAnswer.equals(surveyQuestionDatum.getCorrectAnswer()) : surveyQuestionDatum.getCorrectAnswer() == null) &&
                difficultyLevel == surveyQuestionDatum.getDifficultyLevel();
    }
}
