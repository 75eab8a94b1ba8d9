/*
 * Places children at absolute pixel coordinates instead of using RelativeLayout's rules. Positions
 * are registered with setChildPosition in the same order the children are added, and onLayout
 * pairs the i-th child with the i-th position. resetView clears the children and the positions
 * together, so the two stay aligned.
 */
package com.dk.qiao1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class WaterContainer extends RelativeLayout {

    List<Integer> listX=new ArrayList<>();
    List<Integer> listY=new ArrayList<>();

    public WaterContainer(Context context) {
        super(context);
    }

    public WaterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call must match one added child; a child without a registered position makes the index
     * lookup in onLayout fail.
     */
    public void setChildPosition(int x,int y){
        listX.add(x);
        listY.add(y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures every child against the container's own specs, so each child has a measured
        // size for onLayout.
        measureChildren(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count=getChildCount();
        for (int i = 0; i < count; i++) {
            View v=getChildAt(i);
            int w=v.getMeasuredWidth();
            int h=v.getMeasuredHeight();
            // A GONE child is skipped but still uses up its slot, so the indices stay aligned.
            if(v.getVisibility()!=GONE){
                v.layout(listX.get(i),listY.get(i),listX.get(i)+w,listY.get(i)+h);
            }

        }
    }

    public int getSize(){
        return getChildCount();
    }

    /**
     * Clearing both lists restarts indexing at zero for the next set of children.
     */
    public void resetView(){
        removeAllViews();
        listX.clear();
        listY.clear();
    }

}
