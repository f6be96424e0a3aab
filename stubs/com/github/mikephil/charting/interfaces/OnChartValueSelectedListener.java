// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): told when the user
// selects a value of a chart, or taps where there is none.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
