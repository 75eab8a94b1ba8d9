package com.dk.qiao1.widget.decorator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draws a filled circle centred horizontally just below the bottom of a line of text.
 */
public class DotSpan implements LineBackgroundSpan {

  /**
   * Radius in pixels, as passed straight to Canvas.drawCircle.
   */
  public static final float DEFAULT_RADIUS = 3;

  private final float radius;
  /**
   * A value of 0 means the paint's current color is kept. Fully transparent therefore cannot be
   * requested.
   */
  private final int color;

  public DotSpan() {
    radius = DEFAULT_RADIUS;
    color = 0;
  }

  public DotSpan(int color) {
    this.radius = DEFAULT_RADIUS;
    this.color = color;
  }

  public DotSpan(float radius) {
    this.radius = radius;
    this.color = 0;
  }

  /**
   * Create a span to draw a dot
   *
   * @param radius radius for the dot
   * @param color  color for the dot, 0 to use default color
   */
  public DotSpan(float radius, int color) {
    this.radius = radius;
    this.color = color;
  }

  @Override
  public void drawBackground(
      Canvas canvas, Paint paint,
      int left, int right,
      int top, int baseline, int bottom,
      CharSequence charSequence,
      int start, int end, int lineNum
  ) {
    // The paint is shared with the text, so its color is saved here and restored after drawing.
    int oldColor = paint.getColor();
    if (color != 0) {
      paint.setColor(color);
    }

    //widget最下面的点
    float y = bottom;

    // The centre is pushed down by one radius so the circle's top touches the line bottom. The x
    // uses integer division, so left 0 and right 45 give 22.
    canvas.drawCircle((left + right) / 2, y + radius, radius, paint);

    paint.setColor(oldColor);
  }
}
