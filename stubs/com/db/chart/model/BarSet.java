// Stand-in for the not-served library com.diogobernardino:williamchart 2.x (BarSet): a series of bars
// in one colour.
package com.db.chart.model;

public class BarSet extends ChartSet {

    private int color = 0xFF000000;

    public BarSet(String[] labels, float[] values) {
        super(labels, values);
    }

    public BarSet setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }
}
