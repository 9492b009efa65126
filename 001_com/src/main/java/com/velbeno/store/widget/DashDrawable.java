/*
 * Draws a horizontal dashed line filling its bounds in a fixed gray. setBounds records the width
 * and height and uses the height as the stroke width; draw then steps across the width in strides
 * of dash plus gap. Alpha and color filter calls have no effect.
 */
package com.velbeno.store.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class DashDrawable extends Drawable {

    private int dashLength = 5;
    private int gapLength = 5;
    private Paint paint;
    private int width;
    private int height;

    public DashDrawable() {
        paint = new Paint();
        paint.setColor(0xff787982);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        width = right - left;
        height = bottom - top;
        // A stroke as thick as the bounds, drawn along the vertical middle, covers the full
        // height.
        paint.setStrokeWidth(height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (width > 0 && height > 0) {
            int left = getBounds().left;
            float y = getBounds().top + height / 2f;
            // The stride is 10 px. With width 23, dashes start at x 0, 10 and 20, and the last
            // runs to 25, two pixels beyond the width.
            for (int x = 0; x < width; x += dashLength + gapLength) {
                canvas.drawLine(left + x, y, left + x + dashLength, y, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
