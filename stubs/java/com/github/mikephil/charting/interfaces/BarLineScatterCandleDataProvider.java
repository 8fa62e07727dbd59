// Stand-in for MPAndroidChart: BarLineScatterCandleDataProvider (what renderers read from an axis chart).
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleData;
import com.github.mikephil.charting.utils.Transformer;

public interface BarLineScatterCandleDataProvider {

    BarLineScatterCandleData<?> getData();

    Transformer getTransformer(YAxis.AxisDependency axis);

    float getYChartMin();

    float getYChartMax();

    int getLowestVisibleXIndex();

    int getHighestVisibleXIndex();
}
