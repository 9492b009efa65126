/*
 * Drawee view that draws a number on top of the TagDraweeView image, placed inside the bounds
 * rectangle the parent lays out. Text size, color and a shape flag come from the
 * tag_drawee_view_style attributes. Each corner layout callback first lets the parent compute
 * bounds, then places the number. With shape 0 the number sits a third of the way in from that
 * corner's sides, and with any other shape it is centered in bounds.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velbeno.store.AppResourceIds;

public class NumTagDraweeView extends TagDraweeView {

    /**
     * Text to draw; while it is null, no position is computed and nothing is drawn.
     */
    private String tagNumber;

    /**
     * 0 places the number toward the laid-out corner; any other value centers it in bounds.
     */
    private int shape;

    private Paint textPaint;

    private Paint.FontMetrics fontMetrics;

    /**
     * Baseline origin for the number, recomputed by the corner layout callbacks.
     */
    private int textX;

    private int textY;

    public NumTagDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public NumTagDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumTagDraweeView(Context context) {
        this(context, null);
    }

    /**
     * Size defaults to 0 and color to black when the attributes are absent; the array is recycled
     * after reading.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                AppResourceIds.StyleableRes.tag_drawee_view_style, defStyle, 0);
        int color = Color.BLACK;
        float size = 0;
        if (ta != null) {
            size = ta.getDimension(AppResourceIds.StyleableRes.tag_drawee_view_style_tagNumTextSize, 0);
            color = ta.getColor(AppResourceIds.StyleableRes.tag_drawee_view_style_tagNumTextColor, color);
            shape = ta.getInt(AppResourceIds.StyleableRes.tag_drawee_view_style_tagShape, 0);
            ta.recycle();
        }
        textPaint = new Paint();
        textPaint.setTextSize(size);
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
    }

    /**
     * Only invalidates; the position is computed in the layout callbacks, which skip that work
     * while the number is null.
     */
    public void setTagNumber(String tagNumber) {
        this.tagNumber = tagNumber;
        invalidate();
    }

    @Override
    protected void layoutTopLeft() {
        super.layoutTopLeft();
        if (tagNumber == null) {
            return;
        }
        fontMetrics = textPaint.getFontMetrics();
        // x subtracts half the text width to center it horizontally. y adds half the text height
        // minus the descent, so the middle of the glyphs sits on the target line: with ascent -20
        // and descent 5, the baseline lands 7.5 px below the target and the text spans 12.5 px
        // above and below it. For bounds 0 to 90 wide, shape 0 centers the number at x 30.
        if (shape == 0) {
            textX = Math.round(bounds.left + (bounds.right - bounds.left) / 3.0f
                    - textPaint.measureText(tagNumber) / 2);
            textY = Math.round(bounds.top + (bounds.bottom - bounds.top) / 3.0f
                    - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2);
        } else {
            textX = Math.round(bounds.left + (bounds.right - bounds.left) / 2.0f
                    - textPaint.measureText(tagNumber) / 2);
            textY = Math.round(bounds.top + (bounds.bottom - bounds.top) / 2.0f
                    - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2);
        }
    }

    @Override
    protected void layoutTopRight() {
        super.layoutTopRight();
        if (tagNumber == null) {
            return;
        }
        fontMetrics = textPaint.getFontMetrics();
        // Top-right corner: shape 0 centers the number two thirds across and one third down.
        if (shape == 0) {
            textX = Math.round(bounds.left + (bounds.right - bounds.left) * 2 / 3.0f
                    - textPaint.measureText(tagNumber) / 2);
            textY = Math.round(bounds.top + (bounds.bottom - bounds.top) / 3.0f
                    - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2);
        } else {
            textX = Math.round(bounds.left + (bounds.right - bounds.left) / 2.0f
                    - textPaint.measureText(tagNumber) / 2);
            textY = Math.round(bounds.top + (bounds.bottom - bounds.top) / 2.0f
                    - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2);
        }
    }

    @Override
    protected void layoutBottomRight() {
        super.layoutBottomRight();
        if (tagNumber == null) {
            return;
        }
        fontMetrics = textPaint.getFontMetrics();
        // Bottom-right corner: shape 0 centers the number two thirds across and two thirds down.
        if (shape == 0) {
            textX = Math.round(bounds.left + (bounds.right - bounds.left) * 2 / 3.0f
                    - textPaint.measureText(tagNumber) / 2);
            textY = Math.round(bounds.top + (bounds.bottom - bounds.top) * 2 / 3.0f
                    - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2);
        } else {
            textX = Math.round(bounds.left + (bounds.right - bounds.left) / 2.0f
                    - textPaint.measureText(tagNumber) / 2);
            textY = Math.round(bounds.top + (bounds.bottom - bounds.top) / 2.0f
                    - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2);
        }
    }

    @Override
    protected void layoutBottomLeft() {
        super.layoutBottomLeft();
        if (tagNumber == null) {
            return;
        }
        fontMetrics = textPaint.getFontMetrics();
        // Bottom-left corner: shape 0 centers the number one third across and two thirds down.
        if (shape == 0) {
            textX = Math.round(bounds.left + (bounds.right - bounds.left) / 3.0f
                    - textPaint.measureText(tagNumber) / 2);
            textY = Math.round(bounds.top + (bounds.bottom - bounds.top) * 2 / 3.0f
                    - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2);
        } else {
            textX = Math.round(bounds.left + (bounds.right - bounds.left) / 2.0f
                    - textPaint.measureText(tagNumber) / 2);
            textY = Math.round(bounds.top + (bounds.bottom - bounds.top) / 2.0f
                    - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2);
        }
    }

    /**
     * Center layout keeps the parent's behavior and does not reposition the number.
     */
    @Override
    protected void layoutCenter() {
        super.layoutCenter();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The number is drawn after super.onDraw, so it appears above the image.
        if (tagNumber != null && isLoaded() && (viewWidth != 0 && viewHeight != 0)) {
            canvas.drawText(tagNumber, textX, textY, textPaint);
        }
    }
}
