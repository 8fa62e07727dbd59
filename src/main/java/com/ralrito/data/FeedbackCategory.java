/*
 * Mutable choice entry for feedback categories, filled through setters, with equality based on its
 * values.
 */
package com.ralrito.data;

public class FeedbackCategory {
    private int id;
    private boolean isDefaultValue;
    private String label;
    private String value;

    public int getId() {
        return id;
    }

    public boolean isDefaultValue() {
        return isDefaultValue;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDefaultValue(boolean defaultValue) {
        isDefaultValue = defaultValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Equal when the other object is exactly this class and isDefaultValue, value and label all
     * match, null matching null; id is ignored, so two entries differing only in id are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedbackCategory that = (FeedbackCategory) o;

        if (isDefaultValue != that.isDefaultValue) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return label != null ? label.equals(that.label) : that.label == null;

    }
}
