// Stand-in for the not-served library com.diogobernardino:williamchart 2.x (Tools): unit conversion.
package com.db.chart.util;

import android.content.res.Resources;

public class Tools {

    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
