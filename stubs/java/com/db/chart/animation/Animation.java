// Stand-in for the williamchart 2.5 animation (not served): accepted by LineChartView.show, which draws at once.
package com.db.chart.animation;

public class Animation {
}
