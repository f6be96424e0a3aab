// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): told when the user
// draws values into a chart with the finger.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public interface OnDrawListener {
    void onEntryAdded(Entry entry);

    void onEntryMoved(Entry entry);

    void onDrawFinished(DataSet dataSet);
}
