/*
 * Draws one shared default bitmap, centered in its bounds and scaled for the screen.
 * loadDefaultBitmap decodes the bitmap on first use with double-checked locking and picks one of
 * two resources by package name. The constructor makes sure it is loaded and derives a scale from
 * screen width over 1920 px. setBounds reduces that scale when needed so the bitmap fits, and
 * builds the matrix that draw uses. Intrinsic size reports the last bounds.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;

public class DefaultImageDrawable extends Drawable {

    /**
     * Static, so every instance draws the same decoded bitmap.
     */
    private static Bitmap defaultBitmap;
    private Matrix matrix;
    protected int boundsWidth;
    protected int boundsHeight;
    private float scale;
    
    public static Bitmap loadDefaultBitmap() {
        if (defaultBitmap == null) {
            synchronized (DefaultImageDrawable.class) {
                if (defaultBitmap == null) {
                    if (TextUtils.equals(BaseApplication.getInstance().getPackageName(), "baofeng.market")) {
                        defaultBitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(),
                                AppResourceIds.DrawableRes.bfmarket_default);
                    } else {
                        defaultBitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(),
                                AppResourceIds.DrawableRes.welrevio_default);
                    }
                }
            }
        }
        return defaultBitmap;
    }
    
    public DefaultImageDrawable(Context context) {
        loadDefaultBitmap();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // A 1280 px wide screen gives scale 0.667, so a 300 px wide bitmap is drawn 200 px wide
        // unless the bounds are smaller.
        scale = (float) screenWidth / 1920;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        
        boundsWidth = right - left;
        boundsHeight = bottom - top;
        if (boundsWidth > 0 && boundsHeight > 0) {
            // 图片缩放不能大于grid的宽度
            float scaleW = scale;
            float scaleH = scale;
            // Each axis is reduced separately and the smaller factor wins. Bitmap 300x200, scale
            // 1, bounds 150x200: scaleW 0.5, scaleH 1, fitScale 0.5, so it is drawn 150x100.
            if (defaultBitmap.getWidth() * scale > boundsWidth) {
                // 缩放至合适
                scaleW = (float) boundsWidth / defaultBitmap.getWidth();
            }
            if (defaultBitmap.getHeight() * scale > boundsHeight) {
                // 缩放至合适
                scaleH = (float) boundsHeight / defaultBitmap.getHeight();
            }
            // The fitted scale is kept local, so a later setBounds starts again from the screen
            // scale.
            float fitScale = Math.min(scaleW, scaleH);
            matrix = new Matrix();
            // preScale applies the scale to the bitmap before the translation. In the 150x200
            // example this gives offsets (150-150)/2 = 0 and (200-100)/2 = 50, which centers it.
            matrix.postTranslate((right - left - defaultBitmap.getWidth() * fitScale) / 2, (bottom - top - defaultBitmap.getHeight() * fitScale) / 2);
            matrix.preScale(fitScale, fitScale);
        }
    }
    
    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(defaultBitmap, matrix, null);
    }

    @Override
    public int getIntrinsicWidth() {
        // Reports the last bounds, so width and height are 0 until setBounds has run.
        return boundsWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return boundsHeight;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
