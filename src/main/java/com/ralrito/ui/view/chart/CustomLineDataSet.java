/*
 * Extends a line chart data set with four availability colors (full, partial, none, no data) that
 * are copied from an AvailabilityColors object. Renderers read them through the getters.
 */
package com.ralrito.ui.view.chart;

import android.support.annotation.ColorInt;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralrito.data.AvailabilityColors;

import java.util.List;

public class CustomLineDataSet extends LineDataSet {
    @ColorInt
    private int fullAvailableColor;
    @ColorInt
    private int partiallyAvailableColor;
    @ColorInt
    private int notAvailableColor;
    @ColorInt
    private int noDataColor;

    public CustomLineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Copies the four colors at call time, so later changes to availabilityColors do not reach
     * this set. Until this is called, every color is 0.
     */
    public void setAvailabilityColors(AvailabilityColors availabilityColors){
        fullAvailableColor = availabilityColors.getAvailable();
        partiallyAvailableColor = availabilityColors.getPartiallyAvailable();
        notAvailableColor = availabilityColors.getNotAvailable();
        noDataColor = availabilityColors.getNoData();
    }

    public int getFullAvailableColor() {
        return fullAvailableColor;
    }

    public int getPartiallyAvailableColor() {
        return partiallyAvailableColor;
    }

    public int getNotAvailableColor() {
        return notAvailableColor;
    }

    public int getNoDataColor() {
        return noDataColor;
    }
}
