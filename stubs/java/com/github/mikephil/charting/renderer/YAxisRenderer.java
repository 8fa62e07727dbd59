// Stand-in for MPAndroidChart: YAxisRenderer (y labels, horizontal grid lines and the y axis line).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {

    protected YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mYAxis = yAxis;
    }

    /** Label values: getLabelCount() steps evenly spread from yMin to yMax, both ends included. */
    public void computeAxis(float yMin, float yMax) {
        int n = mYAxis.getLabelCount();
        mYAxis.mEntries = new float[n];
        for (int i = 0; i < n; i++) {
            // The steps are spread exactly from yMin to yMax, whereas the library rounds the
            // interval to a significant step so the labels land on round numbers.
            mYAxis.mEntries[i] = yMin + i * (yMax - yMin) / (n - 1);
        }
    }

    private float toPixelY(float value) {
        float[] p = new float[]{0f, value};
        mTrans.pointValuesToPixel(p);
        return p[1];
    }

    private boolean isLeft() {
        return mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        applyStyle(mYAxis);
        float gap = Utils.convertDpToPixel(4f);
        mAxisLabelPaint.setTextAlign(isLeft() ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Labels always sit outside the content area, ignoring the library's option to draw them
        // inside the chart.
        float x = isLeft() ? mViewPortHandler.contentLeft() - gap : mViewPortHandler.contentRight() + gap;
        float half = Utils.calcTextHeight(mAxisLabelPaint, "8") / 2f;
        for (int i = 0; i < mYAxis.mEntries.length; i++) {
            c.drawText(mYAxis.getFormattedLabel(i), x, toPixelY(mYAxis.mEntries[i]) + half, mAxisLabelPaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        applyStyle(mYAxis);
        for (float entry : mYAxis.mEntries) {
            float y = toPixelY(entry);
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        applyStyle(mYAxis);
        float x = isLeft() ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }
}
