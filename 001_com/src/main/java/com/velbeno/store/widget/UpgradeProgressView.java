/*
 * Draws a horizontal progress bar: a faint translucent white rounded background across the full
 * width, with an orange rounded bar over it covering the progress fraction of the width.
 * setProgress stores the value and invalidates. onDraw reads the current size, rebuilds the paints
 * and rectangles through initPaints, and draws both, but only when the view has a size.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velbeno.store.AppResourceIds;

public class UpgradeProgressView extends View {

    private Paint bgPaint;
    private RectF bgRect;
    private Paint progressPaint;
    private RectF progressRect;
    private int radius;
    private int viewHeight;
    private int viewWidth;
    /**
     * Fraction of the width to fill. It is not clamped, so values above 1 draw past the right
     * edge.
     */
    private float progress;

    public UpgradeProgressView(Context context) {
        this(context, null);
    }

    public UpgradeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();
        // Must run after the size is read, because the rectangles use viewWidth and viewHeight.
        // The constructor's call builds empty rectangles at size 0.
        initPaints();
        if (viewWidth > 0 && viewHeight > 0) {
            drawBackground(canvas);
            drawProgress(canvas);
        }
    }

    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setARGB(0x14, 0xff, 0xff, 0xff);
        bgPaint.setAntiAlias(true);
        bgRect = new RectF(0, 0, viewWidth, viewHeight);
        progressPaint = new Paint();
        progressPaint.setARGB(0xff, 0xfd, 0x7d, 0);
        progressPaint.setAntiAlias(true);
        // Progress 0.25 on a 400 px wide view gives a bar 100 px wide.
        progressRect = new RectF(0, 0, progress * viewWidth, viewHeight);
        radius = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.radius);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRoundRect(bgRect, radius, radius, bgPaint);
    }

    private void drawProgress(Canvas canvas) {
        canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
    }
    
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

}
