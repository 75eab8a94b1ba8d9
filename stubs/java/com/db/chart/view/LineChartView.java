// Stand-in for the williamchart 2.5 line chart (not served): draws the sets it is given, with optional axes and labels.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.animation.Animation;
import com.db.chart.model.LineSet;
import com.db.chart.renderer.AxisRenderer;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {
    private final List<LineSet> sets = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int axisColor = Color.GRAY;
    private float axisThickness = 1f;
    private boolean xAxis = true;
    private boolean yAxis = true;
    private int labelsColor = Color.GRAY;
    private AxisRenderer.LabelPosition xLabels = AxisRenderer.LabelPosition.OUTSIDE;
    private AxisRenderer.LabelPosition yLabels = AxisRenderer.LabelPosition.OUTSIDE;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void reset() { sets.clear(); invalidate(); }
    public void addData(LineSet set) { sets.add(set); }
    /**
     * The Animation argument is ignored and the chart is simply redrawn at once, where
     * williamchart would play the animation before the data is fully shown.
     */
    public void show(Animation animation) { invalidate(); }
    public void setAxisColor(int color) { axisColor = color; }
    public void setAxisThickness(float thickness) { axisThickness = thickness; }
    public void setXAxis(boolean show) { xAxis = show; }
    public void setYAxis(boolean show) { yAxis = show; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public void setXLabels(AxisRenderer.LabelPosition position) { xLabels = position; }
    public void setYLabels(AxisRenderer.LabelPosition position) { yLabels = position; }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sets.isEmpty()) {
            return;
        }
        float min = 0, max = 0, pad = 0;
        for (LineSet s : sets) {
            for (float v : s.values) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            pad = Math.max(pad, Math.max(s.thickness, s.dotsRadius + s.dotsStrokeThickness));
        }
        if (max == min) {
            max = min + 1;
        }
        float text = paint.getTextSize();
        float left = getPaddingLeft() + pad + (yLabels != AxisRenderer.LabelPosition.NONE ? paint.measureText(fmt(max)) + pad : 0);
        float top = getPaddingTop() + pad;
        float right = getWidth() - getPaddingRight() - pad;
        float bottom = getHeight() - getPaddingBottom() - pad - (xLabels != AxisRenderer.LabelPosition.NONE ? text + pad : 0);

        paint.setColor(axisColor);
        paint.setStrokeWidth(axisThickness);
        if (xAxis && axisThickness > 0) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (yAxis && axisThickness > 0) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
        paint.setColor(labelsColor);
        paint.setStyle(Paint.Style.FILL);
        if (yLabels != AxisRenderer.LabelPosition.NONE) {
            paint.setTextAlign(Paint.Align.RIGHT);
            // Only the max and min values get a y label here, where williamchart draws a label at
            // each step of the axis.
            canvas.drawText(fmt(max), left - pad, top + text, paint);
            canvas.drawText(fmt(min), left - pad, bottom, paint);
        }
        LineSet first = sets.get(0);
        if (xLabels != AxisRenderer.LabelPosition.NONE) {
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < first.labels.length; i++) {
                canvas.drawText(first.labels[i], x(i, first.labels.length, left, right), bottom + pad + text, paint);
            }
        }

        for (LineSet s : sets) {
            int n = s.values.length;
            float[] xs = new float[n];
            float[] ys = new float[n];
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                xs[i] = x(i, n, left, right);
                ys[i] = bottom - (s.values[i] - min) / (max - min) * (bottom - top);
                if (i == 0) {
                    line.moveTo(xs[i], ys[i]);
                } else if (s.smooth) {
                    float mid = (xs[i - 1] + xs[i]) / 2;
                    line.cubicTo(mid, ys[i - 1], mid, ys[i], xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }
            if (n > 0 && s.hasFill) {
                Path fill = new Path(line);
                fill.lineTo(xs[n - 1], bottom);
                fill.lineTo(xs[0], bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s.fillColor);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(s.color);
            paint.setStrokeWidth(s.thickness);
            canvas.drawPath(line, paint);
            for (int i = 0; i < n && s.dotsRadius > 0; i++) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s.dotsColor);
                canvas.drawCircle(xs[i], ys[i], s.dotsRadius, paint);
                if (s.dotsStrokeThickness > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(s.dotsStrokeThickness);
                    paint.setColor(s.dotsStrokeColor);
                    canvas.drawCircle(xs[i], ys[i], s.dotsRadius, paint);
                }
            }
        }
    }

    // each point sits in the middle of its label's slot
    private static float x(int i, int n, float left, float right) {
        return left + (i + 0.5f) * (right - left) / n;
    }

    private static String fmt(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }
}
