// Stand-in for the williamchart 2.5 line data set (not served): labels, values and how the line is drawn.
package com.db.chart.model;

import android.graphics.Color;

public class LineSet {
    // read by LineChartView
    public final String[] labels;
    public final float[] values;
    public int color = Color.BLACK;
    public float thickness = 4f;
    public boolean smooth;
    public boolean hasFill;
    public int fillColor;
    public int dotsColor = Color.BLACK;
    public float dotsRadius;
    public int dotsStrokeColor;
    public float dotsStrokeThickness;

    /**
     * Labels and values are stored as given, with no check that their lengths match, which
     * williamchart's constructor rejects.
     */
    public LineSet(String[] labels, float[] values) {
        this.labels = labels;
        this.values = values;
    }

    public LineSet setColor(int color) { this.color = color; return this; }
    public LineSet setThickness(float thickness) { this.thickness = thickness; return this; }
    public LineSet setSmooth(boolean smooth) { this.smooth = smooth; return this; }
    public LineSet setFill(int color) { hasFill = true; fillColor = color; return this; }
    public LineSet setDotsColor(int color) { dotsColor = color; return this; }
    public LineSet setDotsRadius(float radius) { dotsRadius = radius; return this; }
    public LineSet setDotsStrokeColor(int color) { dotsStrokeColor = color; return this; }
    public LineSet setDotsStrokeThickness(float thickness) { dotsStrokeThickness = thickness; return this; }
}
