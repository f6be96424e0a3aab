// Stand-in for the not-served library com.diogobernardino:williamchart 2.x (ChartSet): the entries
// (labels and values) of one data set of a chart.
package com.db.chart.model;

import java.util.ArrayList;

public abstract class ChartSet {

    private final ArrayList<ChartEntry> entries = new ArrayList<>();

    protected ChartSet(String[] labels, float[] values) {
        if (labels.length != values.length) {
            throw new IllegalArgumentException("Arrays must have the same length.");
        }
        for (int i = 0; i < labels.length; i++) {
            entries.add(new ChartEntry(labels[i], values[i]));
        }
    }

    public ChartEntry getEntry(int index) {
        return entries.get(index);
    }

    public ArrayList<ChartEntry> getEntries() {
        return entries;
    }

    public int size() {
        return entries.size();
    }

    public float getValue(int index) {
        return entries.get(index).getValue();
    }

    public String getLabel(int index) {
        return entries.get(index).getLabel();
    }

    public void updateValues(float[] newValues) {
        if (newValues.length != size()) {
            throw new IllegalArgumentException("New set values given doesn't match previous number of entries.");
        }
        for (int i = 0; i < newValues.length; i++) entries.get(i).setValue(newValues[i]);
    }
}
