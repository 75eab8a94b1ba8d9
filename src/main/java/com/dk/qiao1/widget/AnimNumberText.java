package com.dk.qiao1.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts a number up from 0, formatting each step with the caller's format.
 */
public class AnimNumberText extends TextView {

    private ValueAnimator animator;

    public AnimNumberText(Context context) {
        super(context);
    }

    public AnimNumberText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimNumberText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showNumberWithAnimation(float number, final String format) {
        // a new number replaces a running count (recycled cells rebind)
        if (animator != null) {
            animator.cancel();
        }
        // format must take one float, e.g. "%.1f"; it is shown at 0 at once so no stale number
        // stays visible.
        setText(String.format(format, 0f));
        animator = ValueAnimator.ofFloat(0f, number);
        // Always 1 s whatever the size of number; a negative number counts down from 0.
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // the last step is exactly number (0 + 1 * number)
                setText(String.format(format, (Float) animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
