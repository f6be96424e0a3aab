// Stand-in for the not-served library com.diogobernardino:williamchart 2.x (ChartEntry): one labelled
// value of a set, with the position at which the chart draws it.
package com.db.chart.model;

public class ChartEntry {

    private final String label;
    private float value;
    private float x;
    private float y;

    public ChartEntry(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setCoordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
