// Stand-in for the not-served library com.diogobernardino:williamchart 2.x (AxisRenderer): where the
// labels of an axis are drawn.
package com.db.chart.renderer;

public class AxisRenderer {

    public enum LabelPosition {
        NONE, OUTSIDE, INSIDE
    }
}
