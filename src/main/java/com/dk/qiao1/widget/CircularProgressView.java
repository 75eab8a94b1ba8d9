/*
 * Custom view drawing a full background ring in the theme's color_1 and a progress arc in color_4
 * that starts at 12 o'clock and runs clockwise. setProgress animates the stored progress from its
 * current value to the new clamped target, calling invalidate on each frame, and onDraw reads that
 * value. Colors are looked up from the theme on every draw.
 */
package com.dk.qiao1.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dk.qiao1.R;
import com.dk.qiao1.util.ViewUtil;

/**
 * Progress ring, 0..100 (more is drawn full), animated to each new value.
 */
public class CircularProgressView extends View {

    /**
     * Current drawn value in 0..100, changed only by the animator; a fresh view starts at 0.
     */
    private float progress;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width 6dp, e.g. 12 px at density 2.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress, long duration) {
        // Canceling first keeps two animators from fighting over progress; the new one starts from
        // wherever the old one stopped.
        if (animator != null) {
            animator.cancel();
        }
        // Targets are clamped, e.g. 150 draws as 100 and -5 as 0.
        animator = ValueAnimator.ofFloat(this.progress, Math.max(0, Math.min(progress, 100)));
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircularProgressView.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke inside the view so it is not clipped at
        // the edges.
        float half = paint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // keep the ring round in a non-square view
        float d = (oval.width() - oval.height()) / 2;
        if (d > 0) {
            // For a 200x100 view, 6 px half stroke, no padding: the oval is 188x88, d = 50, and a
            // horizontal inset of 50 leaves an 88x88 circle.
            oval.inset(d, 0);
        } else {
            oval.inset(0, -d);
        }
        paint.setColor(ViewUtil.getAttrColor(getContext(), R.attr.color_1));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(ViewUtil.getAttrColor(getContext(), R.attr.color_4));
        // Sweep is progress scaled to degrees, e.g. 25 gives 90; -90 puts the start at the top.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
