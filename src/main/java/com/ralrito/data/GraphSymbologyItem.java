package com.ralrito.data;

import android.support.annotation.ColorInt;

/**
 * One legend row under the availability chart: a label and its colour.
 */
public class GraphSymbologyItem {

    private String lable;
    @ColorInt
    private int color;

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getColor() {
        return color;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }
}
