// Stand-in for MPAndroidChart: LineChartRenderer (fill, line and circles of each LineDataSet).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.BarLineScatterCandleData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.BarLineScatterCandleDataProvider;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChartRenderer extends DataRenderer {

    protected final BarLineScatterCandleDataProvider mChart;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(BarLineScatterCandleDataProvider chart, ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarLineScatterCandleData<?> data = mChart.getData();
        if (data == null) {
            return;
        }
        for (DataSet<?> set : data.getDataSets()) {
            // This stub has no per-set visibility flag, so every non-empty line set is drawn,
            // while the library skips sets hidden with setVisible(false).
            if (set instanceof LineDataSet && set.getEntryCount() > 0) {
                drawDataSet(c, (LineDataSet) set);
            }
        }
    }

    /** Pixel pairs {x, y, ...} of the set's entries. */
    protected float[] toPixels(LineDataSet set) {
        List<Entry> entries = set.getYVals();
        float[] pts = new float[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            pts[2 * i] = entries.get(i).getXIndex();
            pts[2 * i + 1] = entries.get(i).getVal();
        }
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    /** The line breaks where x indices are not consecutive, so left-out points show as gaps. */
    protected void drawDataSet(Canvas c, LineDataSet set) {
        float[] pts = toPixels(set);
        if (set.isDrawFilledEnabled()) {
            drawFilled(c, set, pts);
        }
        List<Entry> entries = set.getYVals();
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            if (i == 0 || entries.get(i).getXIndex() - entries.get(i - 1).getXIndex() > 1) {
                line.moveTo(pts[2 * i], pts[2 * i + 1]);
            } else {
                line.lineTo(pts[2 * i], pts[2 * i + 1]);
            }
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(set.getLineWidth());
        mRenderPaint.setColor(set.getColor());
        c.drawPath(line, mRenderPaint);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor(set.getCircleColor());
        // Circles are drawn for every set, with only the x bound checked, while the library can
        // turn circles off for each set.
        for (int i = 0; i < pts.length; i += 2) {
            if (mViewPortHandler.isInBoundsX(pts[i])) {
                c.drawCircle(pts[i], pts[i + 1], set.getCircleSize(), mRenderPaint);
            }
        }
    }

    /** Pixel y of the fill line. */
    protected float getFillLinePixel(LineDataSet set) {
        float[] p = new float[]{0f, getFillLinePosition(set)};
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
        return p[1];
    }

    /** Fill line value: zero, kept inside the chart's y range. */
    protected float getFillLinePosition(LineDataSet set) {
        return Math.max(mChart.getYChartMin(), Math.min(0f, mChart.getYChartMax()));
    }

    /** Closed area between the line through pts and the fill line. */
    protected Path fillPath(float[] pts, float fillY) {
        Path path = new Path();
        path.moveTo(pts[0], fillY);
        for (int i = 0; i < pts.length; i += 2) {
            path.lineTo(pts[i], pts[i + 1]);
        }
        path.lineTo(pts[pts.length - 2], fillY);
        path.close();
        return path;
    }

    protected void drawFilled(Canvas c, LineDataSet set, float[] pts) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor(set.getFillColor());
        mRenderPaint.setAlpha(set.getFillAlpha());
        c.drawPath(fillPath(pts, getFillLinePixel(set)), mRenderPaint);
        mRenderPaint.setAlpha(255);
    }
}
