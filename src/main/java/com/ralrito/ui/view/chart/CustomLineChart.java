package com.ralrito.ui.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.FillFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Line chart over CustomLineData. X labels go through CustomXAxisRenderer. A filled
 * CustomLineDataSet is painted period by period in its availability colours: 100 or more is
 * available, 0 not available, values between partially available, negative values no data.
 */
public class CustomLineChart extends BarLineChartBase<CustomLineData> implements CustomLineDataProvider {

    private FillFormatter mFillFormatter;

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new AvailabilityLineRenderer(this, mViewPortHandler);
        mXAxisRenderer = new CustomXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        // Fills reach down to the bottom of the chart.
        mFillFormatter = new FillFormatter() {
            @Override
            public float getFillLinePosition(LineDataSet dataSet, BarLineScatterCandleData<?> data, float chartMaxY, float chartMinY) {
                return chartMinY;
            }
        };
    }

    @Override
    public CustomLineData getLineData() {
        return mData;
    }

    @Override
    public FillFormatter getFillFormatter() {
        return mFillFormatter;
    }

    @Override
    public void setFillFormatter(FillFormatter formatter) {
        mFillFormatter = formatter;
    }

    private static class AvailabilityLineRenderer extends LineChartRenderer {

        private static final int BAND_ALPHA = 70;

        private final CustomLineDataProvider mProvider;

        AvailabilityLineRenderer(CustomLineDataProvider chart, ViewPortHandler viewPortHandler) {
            super(chart, viewPortHandler);
            mProvider = chart;
        }

        @Override
        protected float getFillLinePosition(LineDataSet set) {
            return mProvider.getFillFormatter().getFillLinePosition(set, mProvider.getLineData(), mProvider.getYChartMax(), mProvider.getYChartMin());
        }

        @Override
        protected void drawFilled(Canvas c, LineDataSet set, float[] pts) {
            // CustomLineData holds only CustomLineDataSets.
            CustomLineDataSet dataSet = (CustomLineDataSet) set;
            float fillY = getFillLinePixel(set);
            // Points without data sit on the fill line, so the area only covers periods with values.
            float[] clamped = pts.clone();
            for (int i = 1; i < clamped.length; i += 2) {
                clamped[i] = Math.min(clamped[i], fillY);
            }
            Path area = fillPath(clamped, fillY);
            List<Entry> entries = set.getYVals();
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (Entry entry : entries) {
                // Each period owns the half steps on both sides of its point.
                float[] column = new float[]{entry.getXIndex() - 0.5f, 0f, entry.getXIndex() + 0.5f, 0f};
                mProvider.getTransformer(set.getAxisDependency()).pointValuesToPixel(column);
                c.save();
                c.clipRect(Math.max(column[0], mViewPortHandler.contentLeft()), mViewPortHandler.contentTop(),
                        Math.min(column[2], mViewPortHandler.contentRight()), mViewPortHandler.contentBottom());
                // A light band of the period's colour shows its state even at 0; the area under the
                // line is painted solid.
                float value = entry.getVal();
                mRenderPaint.setColor(value < 0 ? dataSet.getNoDataColor() : value >= 100 ? dataSet.getFullAvailableColor()
                        : value <= 0 ? dataSet.getNotAvailableColor() : dataSet.getPartiallyAvailableColor());
                int color = mRenderPaint.getColor();
                mRenderPaint.setAlpha(BAND_ALPHA);
                c.drawRect(column[0], mViewPortHandler.contentTop(), column[2], fillY, mRenderPaint);
                if (value >= 0) {
                    mRenderPaint.setColor(color);
                    c.drawPath(area, mRenderPaint);
                }
                c.restore();
            }
        }
    }
}
