/*
 * Parses four colour strings into packed ARGB ints for the available, partially available, not
 * available and no-data states, with fallbacks for blank entries.
 */
package com.ralrito.data;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;

public class AvailabilityColors {
    @ColorInt
    private int available;
    @ColorInt
    private int partiallyAvailable;
    @ColorInt
    private int notAvailable;
    @ColorInt
    private int noData;

    /**
     * Reads positions 0 to 3 in that order, so at least four arguments are needed or
     * ArrayIndexOutOfBoundsException follows. Null or empty entries fall back to gray, or to a
     * fixed hex constant for the partial slot; any other text must be accepted by
     * Color.parseColor, which throws IllegalArgumentException otherwise.
     */
    public AvailabilityColors(String... colors) {
        available = TextUtils.isEmpty(colors[0]) ? Color.GRAY : Color.parseColor(colors[0]);
        partiallyAvailable = TextUtils.isEmpty(colors[1]) ? Color.parseColor("#FFE700") : Color.parseColor(colors[1]);
        notAvailable = TextUtils.isEmpty(colors[2]) ? Color.GRAY : Color.parseColor(colors[2]);
        noData = TextUtils.isEmpty(colors[3]) ? Color.GRAY : Color.parseColor(colors[3]);
    }

    public int getAvailable() {
        return available;
    }

    public int getPartiallyAvailable() {
        return partiallyAvailable;
    }

    public int getNotAvailable() {
        return notAvailable;
    }

    public int getNoData() {
        return noData;
    }
}
