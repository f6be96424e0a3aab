// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): on which side the
// y-axis labels are drawn.
package com.github.mikephil.charting.utils;

public class YLabels {

    public enum YLabelPosition {
        LEFT, RIGHT
    }

    private YLabelPosition mPosition = YLabelPosition.LEFT;

    public void setPosition(YLabelPosition pos) {
        mPosition = pos;
    }

    public YLabelPosition getPosition() {
        return mPosition;
    }
}
