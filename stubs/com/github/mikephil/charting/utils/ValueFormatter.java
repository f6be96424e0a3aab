// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): turns a value into
// the text a chart draws for it.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
