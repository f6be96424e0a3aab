// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): the legend of a chart:
// one coloured form and label for each data set (or slice), its form, size and position.
package com.github.mikephil.charting.utils;

public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public enum LegendPosition {
        RIGHT_OF_CHART, BELOW_CHART_LEFT, BELOW_CHART_RIGHT
    }

    private final int[] mColors;
    private final String[] mLabels;
    private LegendForm mShape = LegendForm.SQUARE;
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;

    public Legend(int[] colors, String[] labels) {
        this.mColors = colors;
        this.mLabels = labels;
    }

    public int[] getColors() {
        return mColors;
    }

    public String[] getLegendLabels() {
        return mLabels;
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public LegendForm getForm() {
        return mShape;
    }

    public void setPosition(LegendPosition pos) {
        mPosition = pos;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }
}
