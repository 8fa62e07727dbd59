// Stand-in for MPAndroidChart: LineDataSet (line width, circles and fill of one line series).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private int mCircleColor = Color.rgb(140, 234, 255);
    /**
     * These values are final here with no setters, while the library lets circle size, line width,
     * fill colour and fill alpha be set.
     */
    private final float mCircleSize = Utils.convertDpToPixel(4f);
    private final float mLineWidth = Utils.convertDpToPixel(2.5f);
    private boolean mDrawFilled;
    private final int mFillColor = Color.rgb(140, 234, 255);
    private final int mFillAlpha = 85;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }
}
