// Stand-in for the not-served library com.diogobernardino:williamchart 2.x (LineSet): a line series:
// colour, thickness, smoothness, dash pattern, fill colour under it, dots colour, and the index
// range (begin/end) of the entries it draws.
package com.db.chart.model;

public class LineSet extends ChartSet {

    private int color = 0xFF000000;
    private float thickness = 4f;
    private boolean smooth;
    private float[] dashIntervals;
    private int fillColor;
    private boolean hasFill;
    private int dotsColor;
    private boolean hasDots;
    private int begin = 0;
    private int end = 0;

    public LineSet(String[] labels, float[] values) {
        super(labels, values);
    }

    public LineSet setColor(int color) {
        this.color = color;
        return this;
    }

    public LineSet setThickness(float thickness) {
        this.thickness = thickness;
        return this;
    }

    public LineSet setSmooth(boolean smooth) {
        this.smooth = smooth;
        return this;
    }

    public LineSet setDashed(float[] intervals) {
        this.dashIntervals = intervals;
        return this;
    }

    public LineSet setFill(int color) {
        this.fillColor = color;
        this.hasFill = true;
        return this;
    }

    public LineSet setDotsColor(int color) {
        this.dotsColor = color;
        this.hasDots = true;
        return this;
    }

    /** First entry index the line draws. */
    public LineSet beginAt(int index) {
        if (index < 0 || index > size()) throw new IllegalArgumentException("Index can't be lesser than 0 or greater than set size.");
        this.begin = index;
        return this;
    }

    /** Entry index where the line stops (exclusive). */
    public LineSet endAt(int index) {
        if (index < begin || index > size()) throw new IllegalArgumentException("Index cannot be lesser than the start entry or greater than set size.");
        this.end = index;
        return this;
    }

    public int getColor() {
        return color;
    }

    public float getThickness() {
        return thickness;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public float[] getDashIntervals() {
        return dashIntervals;
    }

    public boolean hasFill() {
        return hasFill;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean hasDots() {
        return hasDots;
    }

    public int getDotsColor() {
        return dotsColor;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end == 0 ? size() : end;
    }
}
