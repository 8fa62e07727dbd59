package com.ralrito.data;

import android.support.annotation.ColorInt;

/**
 * One toggle under the availability chart: a history line shown while enabled. New options start
 * enabled, as the chart first draws every history.
 */
public class GraphOption {

    private final String id;
    private final String label;
    @ColorInt
    private final int color;
    private boolean enabled = true;

    public GraphOption(String id, String label, @ColorInt int color) {
        this.id = id;
        this.label = label;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
