package com.ralrito.ui.view.chart;

import com.github.mikephil.charting.data.BarLineScatterCandleData;

import java.util.List;

/**
 * Line chart data whose sets are CustomLineDataSets, so the renderer can read their availability
 * colours.
 */
public class CustomLineData extends BarLineScatterCandleData<CustomLineDataSet> {

    public CustomLineData(String[] xVals, List<CustomLineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
