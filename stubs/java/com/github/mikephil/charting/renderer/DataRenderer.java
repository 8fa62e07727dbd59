// Stand-in for MPAndroidChart: DataRenderer (draws a chart's data sets).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer extends Renderer {

    public DataRenderer(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }

    public abstract void drawData(Canvas c);
}
