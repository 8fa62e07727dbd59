// Stand-in for MPAndroidChart: ChartData (x labels plus the data sets drawn over them).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected List<String> mXVals;
    protected List<T> mDataSets;
    protected float mYMin, mYMax;

    public ChartData(String[] xVals, List<T> dataSets) {
        this(xVals == null ? new ArrayList<String>() : Arrays.asList(xVals), dataSets);
    }

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
        // Unlike the library, which throws when a data set has more entries than there are x
        // values, nothing here checks that.
        calcMinMax();
    }

    protected void calcMinMax() {
        boolean any = false;
        for (T set : mDataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            mYMin = any ? Math.min(mYMin, set.getYMin()) : set.getYMin();
            mYMax = any ? Math.max(mYMax, set.getYMax()) : set.getYMax();
            any = true;
        }
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
