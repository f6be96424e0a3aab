// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): the x labels and the
// data sets a chart shows, with their common minimum, maximum and sum.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    private final ArrayList<String> mXVals;
    private final ArrayList<T> mDataSets;

    /**
     * The lists are copied without any check; the library's ChartData throws
     * IllegalArgumentException when a data set holds more entries than there are x values.
     */
    public ChartData(List<String> xVals, List<T> dataSets) {
        this.mXVals = xVals == null ? new ArrayList<String>() : new ArrayList<String>(xVals);
        this.mDataSets = dataSets == null ? new ArrayList<T>() : new ArrayList<T>(dataSets);
    }

    public ArrayList<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public ArrayList<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public int getYValCount() {
        int n = 0;
        for (T set : mDataSets) n += set.getEntryCount();
        return n;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        boolean any = false;
        for (T set : mDataSets) {
            if (set.getEntryCount() == 0) continue;
            min = Math.min(min, set.getYMin());
            any = true;
        }
        return any ? min : 0f;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        boolean any = false;
        for (T set : mDataSets) {
            if (set.getEntryCount() == 0) continue;
            max = Math.max(max, set.getYMax());
            any = true;
        }
        return any ? max : 0f;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (T set : mDataSets) sum += set.getYValueSum();
        return sum;
    }
}
