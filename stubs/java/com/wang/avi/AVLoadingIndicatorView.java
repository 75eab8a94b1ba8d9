// Stand-in for the AVLoadingIndicatorView library (not served): a spinning arc; show() makes it visible, hide() gone.
package com.wang.avi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs go only to View; the library's own attributes, such as its indicator style and
        // colour, are ignored, and the arc always takes the theme's accent colour.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // a circle in the middle of the view, as big as its shorter side allows
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(2, size / 10f);
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        paint.setStrokeWidth(stroke);
        oval.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        float start = (SystemClock.uptimeMillis() % 1000) * 360 / 1000f;
        canvas.drawArc(oval, start, 270, false, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(50);
        }
    }
}
