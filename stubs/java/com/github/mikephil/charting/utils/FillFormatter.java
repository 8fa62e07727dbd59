// Stand-in for MPAndroidChart: FillFormatter (y value down to which a filled line is painted).
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.BarLineScatterCandleData;
import com.github.mikephil.charting.data.LineDataSet;

public interface FillFormatter {
    float getFillLinePosition(LineDataSet dataSet, BarLineScatterCandleData<?> data, float chartMaxY, float chartMinY);
}
