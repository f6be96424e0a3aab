// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): one bar value.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
