/*
 * Button that hides its label while progress is set and, in indeterminate mode, draws a spinning
 * arc. setProgress swaps the text. When the arc should appear or disappear and no fade is running,
 * it starts a 200 ms fade of morph. The end of the fade clears morphing and hands the button to
 * the StateManager made for that fade.
 */
package com.dk.qiao1.widget.loadingButton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with progress states: 0 idle (idle text) and 1 in progress (a spinner in indeterminate
 * mode). Entering or leaving progress fades the label into the spinner; changes made during that
 * fade are applied after it through StateManager.
 */
public class CircularProgressButton extends Button {

    private int progress;
    private boolean indeterminate;
    private CharSequence idleText;
    private float morph; // 0 label .. 1 arc
    private boolean morphing;
    private StateManager stateManager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private final OnAnimationEndListener morphEnd = new OnAnimationEndListener() {
        @Override
        public void onAnimationEnd() {
            morphing = false;
            stateManager.checkState(CircularProgressButton.this);
        }
    };

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setIdleText(String text) {
        idleText = text;
        if (progress == 0) {
            setText(text);
        }
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Only a change away from 0 captures the label, so text set while idle is what returns.
        // Captured at a non-zero progress, it would be the empty string.
        if (this.progress == 0) {
            // the label shown while idle (from setText or setIdleText) comes back at 0
            idleText = getText();
        }
        this.progress = progress;
        setText(progress == 0 ? idleText : "");
        boolean arc = progress > 0;
        // arc is true only for positive values. While a fade runs, no new fade starts; morph above
        // 0.5 counts as already showing the arc.
        if (!morphing && arc != (morph > 0.5f)) {
            morph(arc ? 1 : 0);
        }
        invalidate();
    }

    private void morph(float to) {
        morphing = true;
        stateManager = new StateManager(this);
        ValueAnimator animator = ValueAnimator.ofFloat(morph, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                morph = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                morphEnd.onAnimationEnd();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without indeterminate mode no arc is drawn, though the label is still cleared.
        if (morph <= 0 || !indeterminate) {
            return;
        }
        float r = getHeight() * 0.25f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // The arc takes the text colour, faded in by morph.
        paint.setColor(getCurrentTextColor());
        paint.setAlpha((int) (255 * morph));
        // Uptime modulo 1000 times 0.36 gives one full turn per second: at 250 ms the 270-degree
        // arc starts at 90 degrees.
        float start = SystemClock.uptimeMillis() % 1000 * 0.36f;
        canvas.drawArc(oval, start, 270, false, paint);
        // Redrawing about every 16 ms keeps the arc turning while progress is positive; at 0 this
        // loop stops.
        if (progress > 0) {
            postInvalidateDelayed(16);
        }
    }
}
