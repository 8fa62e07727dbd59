// Stand-in for MPAndroidChart: Renderer (viewport and the range of x indices to draw).
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.interfaces.BarLineScatterCandleDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Renderer {

    protected ViewPortHandler mViewPortHandler;
    /** First and last x index to draw. */
    protected int mMinX = 0;
    protected int mMaxX = 0;

    public Renderer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void calcXBounds(BarLineScatterCandleDataProvider chart) {
        mMinX = Math.max(0, chart.getLowestVisibleXIndex());
        mMaxX = chart.getHighestVisibleXIndex();
    }
}
