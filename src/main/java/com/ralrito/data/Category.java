/*
 * Serializable topic category built either from an API Datum's topic or as a synthetic all-latest
 * entry, with a default colour when none is set and case-insensitive ordering by name.
 */
package com.ralrito.data;

import android.text.TextUtils;

import com.ralrito.api.response.Datum;
import com.ralrito.api.response.TopicR;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;

import java.io.Serializable;

public class Category implements Serializable, Comparable {

    private final String id;

    private final String name;

    private final String imageUrl;

    private final String color;

    /**
     * Builds the catch-all category: no id or image, a label resolved through custom labels, and
     * the theme's primary colour as #RRGGBB; masking with 0xFFFFFF drops the alpha byte, so
     * 0xFF3366CC becomes "#3366CC".
     */
    public static Category createAllLatestCategory() {
        String label = CustomLabelsManager.format("$CP_Knowledge_AllLatest");
        return new Category(
                null,
                label,
                null,
                String.format("#%06X", (0xFFFFFF & ThemeManager.getInstance().getPrimaryColor())));
    }

    public Category(String id, String name, String imageUrl, String color) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.color = color;
    }

    /**
     * Copies all four fields from the datum's topic; a datum whose topic is null throws
     * NullPointerException.
     */
    public Category(Datum datum) {
        TopicR topicR = datum.getTopic();

        this.id = topicR.getId();
        this.name = topicR.getName();

        this.imageUrl = topicR.getImageUrl();
        this.color = topicR.getBackgroundColor();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns "#DDDDDD" when the stored colour is null or empty, otherwise the stored text
     * unchanged; equals(Datum) still compares the raw stored value.
     */
    public String getColor() {
        return TextUtils.isEmpty(color) ? "#DDDDDD" : color;
    }

    /**
     * Overload, not an override of Object.equals. Every field is compared with the datum's topic.
     */
    public boolean equals(Datum datum) {
        return (id != null ? id.equals(datum.getTopic().getId()) : datum.getTopic().getId() == null) &&
                (name != null ? name.equals(datum.getTopic().getName()) : datum.getTopic().getName() == null) &&
                (imageUrl != null ? imageUrl.equals(datum.getTopic().getImageUrl()) : datum.getTopic().getImageUrl() == null) &&
                (color != null ? color.equals(datum.getTopic().getBackgroundColor()) : datum.getTopic().getBackgroundColor() == null);
    }

    /**
     * Negating the reversed comparison gives ascending, case-insensitive order by name: for
     * "apple" and "Banana", "banana".compareTo("apple") is positive, negated to negative, so apple
     * sorts first. A non-Category argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return -1 * ((Category) o).getName().toLowerCase().compareTo(this.getName().toLowerCase());
    }
}
