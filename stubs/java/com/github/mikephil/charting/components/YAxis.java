// Stand-in for MPAndroidChart: YAxis (value range and evenly spaced labels of a left or right axis).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    /** Label values, filled by the axis renderer. */
    public float[] mEntries = new float[0];
    public float mAxisMinimum, mAxisMaximum = 1f, mAxisRange = 1f;

    private final AxisDependency mAxisDependency;
    private int mLabelCount = 6;
    private float mCustomAxisMin = Float.NaN, mCustomAxisMax = Float.NaN;
    private ValueFormatter mValueFormatter;

    public YAxis(AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Range from the data, starting at zero and with 10% room on top, unless fixed by the setters. */
    public void calculate(float dataMin, float dataMax) {
        float min = Float.isNaN(mCustomAxisMin) ? Math.min(0f, dataMin) : mCustomAxisMin;
        float max = Float.isNaN(mCustomAxisMax) ? dataMax + Math.abs(dataMax - min) * 0.1f : mCustomAxisMax;
        if (max <= min) {
            max = min + 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = max - min;
    }

    public String getFormattedLabel(int index) {
        float value = mEntries[index];
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : new DecimalFormat("#.#").format(value);
    }
}
