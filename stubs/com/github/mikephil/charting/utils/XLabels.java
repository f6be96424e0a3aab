// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): how the x-axis labels
// are placed.
package com.github.mikephil.charting.utils;

public class XLabels {

    public enum XLabelPosition {
        TOP, BOTTOM
    }

    private XLabelPosition mPosition = XLabelPosition.TOP;
    private boolean mAvoidFirstLastClipping = false;

    public void setPosition(XLabelPosition pos) {
        mPosition = pos;
    }

    public XLabelPosition getPosition() {
        return mPosition;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }
}
