/*
 * A mutable holder of a level's id, name, point threshold and image URL, filled field by field
 * through setters; a fresh instance reads null text and a threshold of 0.
 */
package com.ralrito.data;

/**
 * A points level; kept inside Profile as JSON. image is a URL.
 */
public class QuizLevel {

    private String id;
    private String name;
    private int pointThreshold;
    private String image;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPointThreshold() {
        return pointThreshold;
    }

    public void setPointThreshold(int pointThreshold) {
        this.pointThreshold = pointThreshold;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
