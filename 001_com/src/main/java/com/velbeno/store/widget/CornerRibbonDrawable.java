/*
 * Draws a ribbon across the top-left corner of its bounds: a filled right triangle with a rounded
 * outer corner, and a label rotated 45 degrees along its diagonal edge. init sets up the paints,
 * reads the corner radius from a dimension resource and creates the Path and Rect objects that
 * each draw reuses. setLabel supplies the text, size and colours. setBounds records the right and
 * bottom edges that draw reads. setLabel must run before the first draw, because draw measures and
 * draws the stored text.
 */
package com.velbeno.store.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;

public class CornerRibbonDrawable extends Drawable {

    private Paint fillPaint;
    private Paint textPaint;
    private Path path;

    private int cornerRadius;
    private String text;
    private Rect textBounds;
    private RectF cornerRect;

    public CornerRibbonDrawable() {
        super();
        init();
    }

    public void init() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(BaseApplication.getInstance().customTypeface);
        
        // The radius comes from the shared dimension resource. cornerRect is the 2r by 2r box at
        // the origin whose arc from 180 to 270 degrees forms the rounded corner.
        cornerRadius = BaseApplication.getInstance().getResources().getDimensionPixelSize(AppResourceIds.DimenRes.radius);
        cornerRect = new RectF(0, 0, cornerRadius * 2, cornerRadius * 2);
        
        path = new Path();
        textBounds = new Rect();
    }
    
    public void setLabel(String text, int textSize, int textColor, int fillColor) {
        this.text = text;
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        fillPaint.setColor(fillColor);
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The bounds are kept separately because draw reads only right and bottom, measuring the
        // triangle from 0,0.
        textBounds.set(left, top, right, bottom);
        super.setBounds(left, top, right, bottom);
    }
    
    @Override
    public void draw(Canvas canvas) {
        /* draw background */
        path.reset();
        // Traces the triangle from where the rounded corner meets the top edge, along the top
        // edge, down the diagonal and up the left edge. The arc then joins (0, r) back to (r, 0).
        path.moveTo(cornerRadius, 0);
        path.lineTo(textBounds.right, 0);
        path.lineTo(0, textBounds.bottom);
        path.lineTo(0, cornerRadius);
        path.arcTo(cornerRect, 180, 90);
        canvas.drawPath(path, fillPaint);
        
        /* draw text */
        canvas.save();
        
        // Turns the canvas about the bottom-left point, so the x axis runs up the diagonal toward
        // the top-right point.
        canvas.rotate(-45, 0, textBounds.bottom);
        float textWidth = textPaint.measureText(text);
        // Centres the text on the diagonal, taking its length as right times the square root of 2.
        // Example: right 100 and text width 60 give x = (141.4 - 60) / 2, about 40.7.
        float x = ((float)Math.sqrt(2) * textBounds.right - textWidth) / 2;
        // With the canvas rotated, y at 0.9 of bottom puts the baseline just off the diagonal,
        // inside the filled triangle.
        canvas.drawText(text, x, textBounds.bottom * 0.9f, textPaint);
        
        canvas.restore();
    }

    /**
     * Alpha and colour filters are ignored, so the drawable always paints with its own paint
     * colours.
     */
    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    
}
