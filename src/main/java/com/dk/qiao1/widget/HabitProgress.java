/*
 * Draws a rounded bar: a track in one theme colour and a fill in another, as wide as a percentage
 * of the track. setProgress sets the value at once. setProgressWithAnimation resets the bar to
 * zero and animates up over one second. Either call cancels an animation still running from an
 * earlier call.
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
 * Horizontal bar. width is the full bar length in px computed by the caller; the filled part is
 * percent / 100 of it (more than 100 is drawn full).
 */
public class HabitProgress extends View {

    private float percent;
    private float barWidth;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public HabitProgress(Context context) {
        super(context);
    }

    public HabitProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HabitProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clamping to 0..100 keeps the fill inside the track: 150 becomes 100 and -5 becomes 0.
     */
    public void setProgress(float percent, float width) {
        if (animator != null) {
            animator.cancel();
        }
        this.barWidth = width;
        this.percent = Math.max(0, Math.min(percent, 100));
        invalidate();
    }

    /**
     * Going through setProgress first cancels the previous animator and draws an empty bar before
     * the new animation starts from 0.
     */
    public void setProgressWithAnimation(float percent, float width) {
        setProgress(0, width);
        animator = ValueAnimator.ofFloat(0, Math.max(0, Math.min(percent, 100)));
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                HabitProgress.this.percent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // A width of 0 or less falls back to the view's own width. A 300 px track at 40 percent
        // fills 120 px. A corner radius of h/2 rounds both ends into semicircles.
        float full = barWidth > 0 ? barWidth : getWidth();
        paint.setColor(ViewUtil.getAttrColor(getContext(), R.attr.color_1));
        rect.set(0, 0, full, h);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(ViewUtil.getAttrColor(getContext(), R.attr.color_4));
        rect.set(0, 0, full * percent / 100, h);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
    }
}
