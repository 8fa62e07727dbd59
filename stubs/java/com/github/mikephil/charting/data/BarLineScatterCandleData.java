// Stand-in for MPAndroidChart: BarLineScatterCandleData (chart data for charts with x/y axes).
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class BarLineScatterCandleData<T extends DataSet<? extends Entry>> extends ChartData<T> {

    public BarLineScatterCandleData(String[] xVals, List<T> dataSets) {
        super(xVals, dataSets);
    }

    public BarLineScatterCandleData(List<String> xVals, List<T> dataSets) {
        super(xVals, dataSets);
    }
}
