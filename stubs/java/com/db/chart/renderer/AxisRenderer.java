// Stand-in for the williamchart 2.5 axis renderer (not served): only its label position is used.
package com.db.chart.renderer;

public class AxisRenderer {
    public enum LabelPosition {
        /**
         * williamchart also has INSIDE, which is missing here.
         */
        NONE, OUTSIDE
    }
}
