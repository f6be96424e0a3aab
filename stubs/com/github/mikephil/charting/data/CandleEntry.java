// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): one candle
// (high, low, open and close at an x index); its value is the middle of high and low.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float mShadowHigh;

    /**
     * Only the high is kept here; the low, open and close arguments are dropped, while the
     * library's CandleEntry stores all four values.
     */
    public CandleEntry(int xIndex, float shadowH, float shadowL, float open, float close) {
        super((shadowH + shadowL) / 2f, xIndex);
        this.mShadowHigh = shadowH;
    }

    public float getHigh() {
        return mShadowHigh;
    }
}
