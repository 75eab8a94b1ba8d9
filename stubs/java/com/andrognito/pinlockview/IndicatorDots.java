// Stand-in for the PinLockView library's dots (not served): one dot per PIN digit, filled for each digit entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private int pinLength = 4;
    private int filled;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot is fixed at 14dp and no XML attributes are read, unlike the library, whose dot
        // diameter and spacing come from attributes.
        dot = 14 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dot / 7);
    }

    void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        requestLayout();
        invalidate();
    }

    void setFilled(int filled) {
        this.filled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Math.round(pinLength * dot * 2), widthMeasureSpec),
                resolveSize(Math.round(dot * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the dots sit side by side in the middle, one dot width apart
        float step = dot * 2;
        float left = (getWidth() - step * pinLength) / 2f;
        for (int i = 0; i < pinLength; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + step * i + step / 2, getHeight() / 2f, dot / 2, paint);
        }
    }
}
