/*
 * Draws a wheel of equal, alternately coloured prize sectors under a fixed pointer and spins it to
 * a chosen prize. A tap calls the listener's getResult while no spin runs. The host then calls
 * startLottery with a prize index, which animates the shared angle over three seconds and redraws
 * on each frame. When the animation ends, it clears the spinning flag and passes that prize's
 * label to showResult. The flag blocks new taps and new spins until the wheel stops.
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dk.qiao1.R;
import com.dk.qiao1.util.ViewUtil;

/**
 * Tomato turntable of 8 prizes. A tap asks the listener for a result (the host asks the server
 * for a prize index); startLottery(index) spins the wheel to that prize and then reports its name.
 */
public class LotteryView extends View {

    public interface OnLotteryListener {
        void getResult();

        void showResult(String resultName);
    }

    // prize slots 0..7, as the server's expTurntable index
    private static final String[] PRIZES = {"5番茄", "10番茄", "谢谢参与", "20番茄", "30番茄", "谢谢参与", "50番茄", "100番茄"};
    /**
     * Each of the eight slots spans 45 degrees.
     */
    private static final float SECTOR = 360f / PRIZES.length;

    private OnLotteryListener listener;
    /**
     * True from the start of a spin until its animation ends.
     */
    private boolean spinning;
    /**
     * Current clockwise rotation in degrees, applied to the whole wheel in onDraw.
     */
    private float angle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path pointer = new Path();

    public LotteryView(Context context) {
        this(context, null);
    }

    public LotteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setOnLotteryListener(OnLotteryListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (!spinning && listener != null) {
            listener.getResult();
        }
        return super.performClick();
    }

    public void startLottery(final int index) {
        // An index outside the prize array is ignored, so no spin starts and no result is
        // reported.
        if (spinning || index < 0 || index >= PRIZES.length) {
            return;
        }
        spinning = true;
        // the wheel turns clockwise; prize index is under the top pointer when
        // angle + (index + 0.5) * SECTOR is a multiple of 360
        float target = 360 * 5 + (360 - (index + 0.5f) * SECTOR);
        // The target adds five turns to the offset that brings the sector centre to the top. For
        // index 2: 1800 + 360 - 2.5 * 45 = 2047.5, and 2047.5 + 112.5 = 2160 = 6 * 360. Starting
        // from angle % 360 keeps the start below 360, so every spin covers more than four full
        // turns and slows into place.
        ValueAnimator animator = ValueAnimator.ofFloat(angle % 360, target);
        animator.setDuration(3000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                spinning = false;
                if (listener != null) {
                    listener.showResult(PRIZES[index]);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves a 10 percent margin inside the smaller half-dimension, and the text
        // size scales with it.
        float r = Math.min(cx, cy) * 0.9f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setTextSize(r / 7);

        canvas.save();
        // Everything up to the matching restore turns with the wheel. Sector i starts at the top
        // (-90 degrees) plus i sectors, so at angle 0 slot 0 sits just clockwise of the pointer.
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < PRIZES.length; i++) {
            paint.setColor(ViewUtil.getAttrColor(getContext(), i % 2 == 0 ? R.attr.color_1 : R.attr.color_2));
            canvas.drawArc(oval, -90 + i * SECTOR, SECTOR, true, paint);
            canvas.save();
            // Rotating to the sector's middle and drawing near the top centres each label in its
            // own slice.
            canvas.rotate((i + 0.5f) * SECTOR, cx, cy);
            paint.setColor(ViewUtil.getAttrColor(getContext(), R.attr.color_6));
            canvas.drawText(PRIZES[i], cx, cy - r * 0.65f, paint);
            canvas.restore();
        }
        canvas.restore();

        // fixed pointer on top and the start button in the centre
        int main = ViewUtil.getAttrColor(getContext(), R.attr.color_4);
        paint.setColor(main);
        pointer.reset();
        pointer.moveTo(cx - r / 10, cy - r / 4);
        pointer.lineTo(cx, cy - r * 0.45f);
        pointer.lineTo(cx + r / 10, cy - r / 4);
        pointer.close();
        canvas.drawPath(pointer, paint);
        canvas.drawCircle(cx, cy, r / 4, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r / 6);
        // The baseline sits a little below centre so the label lands roughly in the middle of the
        // button circle.
        canvas.drawText("抽奖", cx, cy + r / 16, paint);
    }
}
