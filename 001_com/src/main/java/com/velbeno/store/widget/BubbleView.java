/*
 * Draws a speech-bubble label: text on a filled shape with a semicircular left end and a small
 * arrow on the right edge pointing right. setText measures the text and computes all the geometry,
 * onMeasure sizes the view to the bubble and onDraw traces the outline. setTextSize must come
 * before setText, because the geometry uses the font metrics at the time setText runs.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;

public class BubbleView extends View {

    private String text;
    private Paint textPaint;
    private Paint.FontMetrics fontMetrics;
    private float textX;
    private float bubbleWidth;
    private float bubbleHeight;
    private Paint bgPaint;
    private Path bubblePath;
    private float arrowWidth;
    private float endOffset;
    private RectF circleRect;
    private float paddingX;
    private float paddingY;

    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context) {
        this(context, null, 0);
    }

    public void initPaint(Context context) {
        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimensionPixelSize(AppResourceIds.DimenRes.login_bubble_text_size));
        textPaint.setColor(0xFFD9D9D9);
        textPaint.setTypeface(BaseApplication.getInstance().customTypeface);
        textPaint.setAntiAlias(true);
        fontMetrics = textPaint.getFontMetrics();
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0x80653D09);
        bubblePath = new Path();
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        fontMetrics = textPaint.getFontMetrics();
    }

    public void setText(String text) {
        // Null or empty text is ignored, and the previous text stays.
        if (text == null || text.length() == 0) {
            return;
        }
        this.text = text;
        int textWidth = (int) textPaint.measureText(text);
        int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // With textHeight 30, integer division gives padding 3, bubbleHeight 36, textX 18,
        // arrowWidth 7 and endOffset 25, so bubbleWidth = textWidth + 43.
        paddingX = textHeight / 10;
        paddingY = textHeight / 10;
        bubbleHeight = textHeight + paddingX + paddingY;
        textX = bubbleHeight / 2.0F;
        arrowWidth = (int) (bubbleHeight * 0.2F);
        endOffset = arrowWidth + bubbleHeight / 2.0F;
        bubbleWidth = textWidth + textX + endOffset;
        // A square of bubble height at the left, whose half-circle forms the rounded end.
        circleRect = new RectF(0, 0, bubbleHeight, bubbleHeight);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before any text is set, the default measuring is used.
        if (bubbleWidth > 0 && bubbleHeight > 0) {
            setMeasuredDimension(Math.round(bubbleWidth), Math.round(bubbleHeight));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bubbleWidth <= 0 || bubbleHeight <= 0 || text == null) {
            return;
        }
        // The outline starts at the arrow's upper base and goes to the tip at mid-height, back to
        // the base at 0.7, down to the bottom, left to the arc, around the left half-circle to the
        // top, then right and back to the start.
        bubblePath.reset();
        bubblePath.moveTo(bubbleWidth - arrowWidth, bubbleHeight * 0.3F);
        bubblePath.lineTo(bubbleWidth, bubbleHeight / 2.0F);
        bubblePath.lineTo(bubbleWidth - arrowWidth, bubbleHeight * 0.7F);
        bubblePath.lineTo(bubbleWidth - arrowWidth, bubbleHeight);
        bubblePath.lineTo(bubbleHeight / 2.0F, bubbleHeight);
        bubblePath.arcTo(circleRect, 90, 180);
        bubblePath.lineTo(bubbleWidth - arrowWidth, 0);
        bubblePath.lineTo(bubbleWidth - arrowWidth, bubbleHeight * 0.3F);
        canvas.drawPath(bubblePath, bgPaint);
        // Same vertical centring as the bubble: (height - bottom - top) / 2.
        canvas.drawText(text, textX, (bubbleHeight - fontMetrics.bottom - fontMetrics.top) / 2, textPaint);
    }

}
