/*
 * Draws an oval that fills the shape's bounds instead of a rectangle, and reports a matching oval
 * outline for the view's shadow and clipping.
 */
package com.dk.qiao1.widget.decorator;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RectShape;

public class OvalCirShape extends RectShape {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawOval(rect(), paint);
    }

    @Override
    protected void onResize(float w, float h) {
        super.onResize(w, h);
    }

    @Override
    public void getOutline(Outline outline) {
        RectF rect = rect();
        // Left and top are rounded up and right and bottom rounded down, so the integer oval stays
        // inside the float bounds.
        outline.setOval((int) Math.ceil(rect.left), (int) Math.ceil(rect.top),
                (int) Math.floor(rect.right), (int) Math.floor(rect.bottom));
    }

}
