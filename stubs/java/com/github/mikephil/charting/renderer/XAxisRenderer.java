// Stand-in for MPAndroidChart: XAxisRenderer (x labels, vertical grid lines and the x axis line).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class XAxisRenderer extends AxisRenderer {

    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mXAxis = xAxis;
    }

    /** Takes the labels and measures the longest one. */
    public void computeAxis(List<String> xValues) {
        applyStyle(mXAxis);
        String longest = "";
        for (String value : xValues) {
            if (value != null && value.length() > longest.length()) {
                longest = value;
            }
        }
        mXAxis.setValues(xValues);
        mXAxis.mLabelWidth = Utils.calcTextWidth(mAxisLabelPaint, longest + "  ");
        mXAxis.mLabelHeight = Utils.calcTextHeight(mAxisLabelPaint, "Q");
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        applyStyle(mXAxis);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        // A fixed 4 dp gap separates the labels from the content area, whereas the library takes
        // this gap from the axis's own configurable y offset.
        float gap = Utils.convertDpToPixel(4f);
        float top = mViewPortHandler.contentTop(), bottom = mViewPortHandler.contentBottom();
        switch (mXAxis.getPosition()) {
            case TOP:
                drawLabels(c, top - gap);
                break;
            case TOP_INSIDE:
                drawLabels(c, top + gap + mXAxis.mLabelHeight);
                break;
            case BOTTOM_INSIDE:
                drawLabels(c, bottom - gap);
                break;
            case BOTH_SIDED:
                drawLabels(c, top - gap);
                // fall through: also below the content
            default:
                drawLabels(c, bottom + gap + mXAxis.mLabelHeight);
        }
    }

    /** Draws every mAxisLabelModulus-th label centred under its index; pos is the text baseline. */
    protected void drawLabels(Canvas c, float pos) {
        float[] position = new float[2];
        for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {
            position[0] = i;
            position[1] = 0f;
            mTrans.pointValuesToPixel(position);
            if (mViewPortHandler.isInBoundsX(position[0])) {
                c.drawText(mXAxis.getValues().get(i), position[0], pos, mAxisLabelPaint);
            }
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) {
            return;
        }
        applyStyle(mXAxis);
        float[] position = new float[2];
        for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {
            position[0] = i;
            position[1] = 0f;
            mTrans.pointValuesToPixel(position);
            // Each line from mMinX to mMaxX is drawn without a bounds check, whereas the library
            // skips lines whose pixel x falls outside the chart's horizontal extent.
            c.drawLine(position[0], mViewPortHandler.contentTop(), position[0], mViewPortHandler.contentBottom(), mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) {
            return;
        }
        applyStyle(mXAxis);
        XAxis.XAxisPosition p = mXAxis.getPosition();
        float left = mViewPortHandler.contentLeft(), right = mViewPortHandler.contentRight();
        if (p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.TOP_INSIDE || p == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(left, mViewPortHandler.contentTop(), right, mViewPortHandler.contentTop(), mAxisLinePaint);
        }
        if (p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTTOM_INSIDE || p == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(left, mViewPortHandler.contentBottom(), right, mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }
}
