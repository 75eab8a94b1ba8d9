/*
 * Draws a round bubble with a number and animates it: once drawn it bobs up and down without end,
 * and it fades out once when tapped. The main constructor takes the number, text size and opacity
 * from an ExpNotes entry; the other constructors keep the defaults. A tap reports the entry's id
 * through OnWaterClickListener. The bobbing animator is kept in a field so that repeated draws
 * start it only once, and detaching the view cancels it.
 */
package com.dk.qiao1.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dk.qiao1.R;
import com.dk.qiao1.model.ExpNotes;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.util.ViewUtil;

public class WaterView extends View {
    int index=1;
    int endWidth,endHeight;
    int startWidth,startHeight;
    private int mWidth ;
    private int mHeight ;
    boolean isCollect=false;
    Paint mPaint;
    Paint mTextPaint;
    /**
     * Holds the width passed in; onDraw halves it, so it acts as a diameter.
     */
    int radius=20;
    int stealNum=0;
    int textSize=10;
    int alpha = 180;

    Context context;
    ExpNotes expNotes;
    /**
     * The bobbing animation; started on the first draw, cancelled when the view is removed.
     */
    ObjectAnimator repeatAnimator;
    private OnWaterClickListener onWaterClickListener;

    public WaterView(Context context, int width, ExpNotes expNotes) {
        super(context);
        this.context=context;
        this.radius=width;
        // The notes are negated: for example, -4 gives 4.
        this.stealNum=-expNotes.getNotes();
        this.expNotes = expNotes;
        // mWidth is still zero at construction, so endWidth starts at 0.
        endWidth = mWidth / 2;
        endHeight = 0;
        startWidth = 0;
        startHeight = 0;

        // Larger amounts get larger, more opaque bubbles: up to 1 gives 14dp at alpha 170, 2 to 3
        // gives 15dp at 190, 4 gives 16dp at 220, and 5 or more gives 17dp at 230. For example, 4
        // gives 16dp at alpha 220.
        if(stealNum<=1){
            textSize= (int) Util.dpToPixel(context,14);
            alpha=170;
        }else  if(stealNum<=3){
            textSize= (int) Util.dpToPixel(context,15);
            alpha=190;
        }else  if(stealNum<=4){
            textSize= (int) Util.dpToPixel(context,16);
            alpha=220;
        }else  {
            textSize= (int) Util.dpToPixel(context,17);
            alpha=230;
        }
    }

    public WaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public WaterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    /**
     * Stores the index and reduces the end offsets by the given paddings.
     */
    public void setPosition(int index,int paddingExclVertical,int paddingExclHorizontal){
        this.index = index;
        endWidth = endWidth - paddingExclVertical;
        endHeight = endHeight - paddingExclHorizontal;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth() ;
        mHeight = getMeasuredHeight() ;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ViewUtil.getColor(context, R.color.green_4));
        // Alpha is set after the color because setColor replaces the paint's alpha.
        mPaint.setAlpha(alpha);
        mPaint.setStyle(Paint.Style.FILL);
        // The circle is centered in the view, with a radius of half the width passed to the
        // constructor.
        canvas.drawCircle(mWidth/2 , (float) mHeight /2, radius/2, mPaint);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(getResources().getColor(R.color.white));
        mTextPaint.setStyle(Paint.Style.FILL);
        float textWidth = mTextPaint.measureText(String.valueOf(stealNum));
        // The text is centered horizontally using its measured width, and its baseline sits at 60%
        // of the view height.
        canvas.drawText(String.valueOf(stealNum),mWidth / 2 - textWidth / 2,mHeight*0.6f ,mTextPaint);
        // 不断重复动画　上下动，只启动一次
        doRepeatAnim();

        // The listener is attached from onDraw, so taps before the first draw do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSetAnim();
                if(onWaterClickListener!=null){
                    onWaterClickListener.onWaterClick(expNotes.getId());
                }
            }
        });
    }

    /**
     * 收集时淡出，只执行一次
     */
    private void doSetAnim() {
        // A second tap returns here because isCollect stays true, but the click listener still
        // notifies on every tap; the fade leaves the view in place at alpha 0.
        if(isCollect){
            return;
        }
        isCollect = true;
        ObjectAnimator outAlpha = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(outAlpha);
        // The duration in milliseconds is a random value from Util.getRandomNum(1200,2000).
        animatorSet.setDuration(Util.getRandomNum(1200,2000));
        animatorSet.start();
    }

    private void doRepeatAnim(){
        // This guard matters because onDraw calls the method on every redraw.
        if (repeatAnimator != null) {
            return;
        }
        // The amplitude is a random dp value from Util.getRandomNum(2,7), converted to pixels; the
        // view moves from minus the amplitude to plus it and back, reversing without end.
        int progress=(int) Util.dpToPixel(context,Util.getRandomNum(2,7));
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",-progress, progress,-progress);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(Util.getRandomNum(3000,5000));
        animator.start();
        repeatAnimator = animator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field lets the next draw after the view is reattached start a fresh
        // animation.
        if (repeatAnimator != null) {
            repeatAnimator.cancel();
            repeatAnimator = null;
        }
    }

    public void setOnWaterClickListener(OnWaterClickListener onWaterClickListener) {
        this.onWaterClickListener = onWaterClickListener;
    }

    public  interface OnWaterClickListener{
        void onWaterClick(int expNotesId);
    }
}
