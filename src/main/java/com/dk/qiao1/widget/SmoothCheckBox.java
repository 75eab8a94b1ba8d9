/*
 * Draws an animated round check box and keeps its checked state. When checkable, a tap reaches
 * performClick and toggles with animation. setChecked without animation sets the drawing fraction
 * at once and notifies before returning. The animated form runs a 300 ms animator from the current
 * fraction and notifies only if that animator finishes without being cancelled. The checked field
 * changes at once in both cases; only the drawing lags.
 */
package com.dk.qiao1.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.dk.qiao1.R;
import com.dk.qiao1.util.ViewUtil;

/**
 * Round check box: a ring when unchecked, a filled circle with a tick when checked, grown by a
 * short animation. setCheckable(false) makes a tap go to the parent instead of toggling.
 */
public class SmoothCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private boolean checked;
    private boolean checkable = true;
    private float fraction; // 0 unchecked .. 1 checked
    /**
     * The running animation, kept so the next setChecked can cancel it.
     */
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        // not clickable: touches fall through to the parent row
        setClickable(checkable);
    }

    @Override
    public boolean performClick() {
        // A box that isn't checkable still reaches super.performClick, so its click listener and
        // accessibility event run, but its state stays.
        if (checkable) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    public void toggle() {
        setChecked(!checked, true);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The Checkable form never animates and notifies no listener.
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked, animate, null);
    }

    public void setChecked(final boolean checked, boolean animate, final OnCheckedChangeListener listener) {
        this.checked = checked;
        // Cancelling first stops an older animation from writing fraction after this change.
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            fraction = checked ? 1 : 0;
            invalidate();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
            return;
        }
        // Starting from the current fraction makes a reversal turn back smoothly: unchecking at
        // 0.4 on the way up animates 0.4 to 0 instead of jumping.
        animator = ValueAnimator.ofFloat(fraction, checked ? 1 : 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Animator.cancel also calls onAnimationEnd, so this flag keeps a superseded animation
            // from reporting a state that a later call has replaced.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onCheckedChanged(SmoothCheckBox.this, checked);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is one eighth of the radius, and the ring is drawn half a stroke in so it
        // stays inside the view: r = 40 gives stroke 5 and ring radius 37.5.
        float r = Math.min(cx, cy);
        float stroke = r / 8;
        int color = ViewUtil.getAttrColor(getContext(), R.attr.color_4);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        // setColor also resets the alpha that the tick lowered in the previous draw.
        paint.setColor(color);
        canvas.drawCircle(cx, cy, r - stroke / 2, paint);
        if (fraction > 0) {
            paint.setStyle(Paint.Style.FILL);
            // The filled disc grows with fraction, to 18.75 px at 0.5 for r = 40. The tick fades
            // in with it at alpha 255 * fraction.
            canvas.drawCircle(cx, cy, (r - stroke / 2) * fraction, paint);
            tick.reset();
            tick.moveTo(cx - r * 0.45f, cy);
            tick.lineTo(cx - r * 0.12f, cy + r * 0.32f);
            tick.lineTo(cx + r * 0.45f, cy - r * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (255 * fraction));
            canvas.drawPath(tick, paint);
        }
    }
}
