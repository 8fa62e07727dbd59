// Stand-in for MPAndroidChart: ViewPortHandler (chart size and the content area inside the offsets).
package com.github.mikephil.charting.utils;

/**
 * This stub holds no touch matrix, so unlike the library it has no zoom or pan: the content area
 * comes only from the chart size and the offsets.
 */
public class ViewPortHandler {

    private float mChartWidth, mChartHeight;
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
    }

    public float contentLeft() {
        return mOffsetLeft;
    }

    public float contentTop() {
        return mOffsetTop;
    }

    public float contentRight() {
        return mChartWidth - mOffsetRight;
    }

    public float contentBottom() {
        return mChartHeight - mOffsetBottom;
    }

    public float contentWidth() {
        return Math.max(0f, contentRight() - contentLeft());
    }

    public float contentHeight() {
        return Math.max(0f, contentBottom() - contentTop());
    }

    public float offsetRight() {
        return mOffsetRight;
    }

    public float offsetBottom() {
        return mOffsetBottom;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    /** Half a pixel of slack keeps points computed exactly on an edge inside. */
    public boolean isInBoundsX(float x) {
        return x >= contentLeft() - 0.5f && x <= contentRight() + 0.5f;
    }
}
