package com.ralrito.ui.view.chart;

import com.github.mikephil.charting.interfaces.BarLineScatterCandleDataProvider;
import com.github.mikephil.charting.utils.FillFormatter;

/**
 * Chart contract that hands out CustomLineData rather than the library's plain line data.
 */
public interface CustomLineDataProvider extends BarLineScatterCandleDataProvider {

    CustomLineData getLineData();

    /**
     * Returns a FillFormatter that is used for specifying the boundaries between which
     * the filling should take place.
     * @return the fill formatter
     */
    FillFormatter getFillFormatter();

    /**
     * Sets a custom FillFormatter to the chart that handles the position of the filled-line for
     * each DataSet.
     *
     * @param formatter the fill formatter
     */
    void setFillFormatter(FillFormatter formatter);
}
