/*
 * Fills its bounds with a solid rounded rectangle in a colour given through setColor. The corner
 * radius is read once from a dimension resource. setBounds stores a new RectF each call, and draw
 * reads it, so the bounds must be set before the first draw.
 */
package com.velbeno.store.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;

/**
 * 圆角矩形
 *
 */
public class RoundRectDrawable extends Drawable {
    private int cornerRadius;
    private Paint paint;
    private RectF bounds;
    
    public RoundRectDrawable() {
        // The radius is applied to both the x and y corner radii in draw.
        cornerRadius = BaseApplication.getInstance().getResources().getDimensionPixelSize(AppResourceIds.DimenRes.size_15);
        paint = new Paint();
        // 启用反锯齿，为了绘制时图形看起来更加平滑
        paint.setAntiAlias(true);
        // 圆角矩形是填充的纯色矩形，设置样式为填充
        paint.setStyle(Paint.Style.FILL);
    }
    
    /**
     * 设置颜色
     * */
    public void setColor(int color) {     
        paint.setColor(color);
    }
    
    /**
     * Alpha and colour filters are ignored, so only setColor changes the output.
     */
    @Override
    public void setAlpha(int alpha) {
    	
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    	
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Replaced on every bounds change. draw uses whatever rectangle was set last.
        bounds = new RectF(left, top, right, bottom);
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }
}
