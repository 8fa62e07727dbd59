/*
 * Holds an option's editable text and whether it is correct, which is fixed at construction;
 * Serializable, so it can be written whole with Java object serialization.
 */
package com.ralrito.data;

import java.io.Serializable;

/**
 * One option of a multiple choice question.
 */
public class Answer implements Serializable {

    private String text;
    private final boolean isCorrect;

    public Answer(String text, boolean isCorrect) {
        this.text = text;
        this.isCorrect = isCorrect;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
