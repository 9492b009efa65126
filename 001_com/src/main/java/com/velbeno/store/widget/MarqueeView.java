/*
 * Draws one line of text that, when wider than half the screen, scrolls left in a loop as two
 * copies with faded ends. setText measures the text, picks static or scrolling mode and starts a
 * background thread that, after a 2 s pause, posts a message every 20 ms; the handler shifts both
 * copies by half a pixel and redraws. A generation counter lets a newer thread take over and end
 * older ones, and window visibility stops or restarts the loop.
 */
package com.velbeno.store.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velbeno.store.BaseApplication;

public class MarqueeView extends View {

    private int textColor = 0xFF9A9EA3;
    private String text;
    private Paint paint;
    private Paint.FontMetrics fontMetrics;
    private boolean needsScroll;
    int textWidth;
    private int textHeight;
    private float fadeRatio = 0.05f;
    private int maxWidth;
    int gap; // 文本循环滚动的间距

    volatile boolean scrolling; // 表示滚动动画正在循环播放
    /**
     * Bumped by each startScroll; a thread keeps looping only while its captured value is still
     * the current one.
     */
    private volatile int scrollGeneration;
    float scrollX1;
    float scrollX2;

    @SuppressLint("HandlerLeak")
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scrollX1 -= 0.5f;
            scrollX2 -= 0.5f;
            if (scrollX1 < -textWidth) {
                scrollX1 = textWidth + gap * 2;
            }
            if (scrollX2 < -textWidth) {
                scrollX2 = textWidth + gap * 2;
            }
            invalidate();
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Text size scales 30 px on a 1920 px wide screen, e.g. 20 px at 1280.
        int defSize = Math.round(getResources().getDisplayMetrics().widthPixels / 1920.0f * 30.0f);

        paint = new Paint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);// 防抖动
        paint.setTextSize(defSize);
        paint.setTypeface(BaseApplication.getInstance().customTypeface);
        fontMetrics = paint.getFontMetrics();
        // The view is at most half the screen wide and longer text scrolls; gap is a fifth of
        // that, e.g. 192 px at 1920.
        maxWidth = getResources().getDisplayMetrics().widthPixels / 2;
        gap = maxWidth / 5;
    }

    public void setText(String text) {
        this.text = text;
        textWidth = (int) paint.measureText(text);
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        if (textWidth > maxWidth) {
            needsScroll = true;
            // The first copy starts just inside the left fade and the second follows one text
            // width plus gap later.
            scrollX1 = maxWidth * fadeRatio;
            scrollX2 = scrollX1 + gap + textWidth;
            // 两端渐隐
            LinearGradient lg = new LinearGradient(0, 0, maxWidth, textHeight,
                    new int[] { Color.TRANSPARENT, textColor, textColor, Color.TRANSPARENT }, new float[] {
                            0f, fadeRatio, 1f - fadeRatio, 1f }, Shader.TileMode.CLAMP);
            // The gradient spans maxWidth with fadeRatio 0.05, so the first and last 5% fade to
            // transparent.
            paint.setShader(lg);
            startScroll();
        }
        else {
            paint.setShader(null);
            needsScroll = false;
            // Clearing scrolling makes a running loop thread exit at its next check.
            scrolling = false;
        }
        requestLayout();
    }

    private void startScroll() {
        if (!scrolling) {
            scrolling = true;
            // Pre-increment so the new thread's value differs from that of every older thread.
            final int generation = ++scrollGeneration;
            new Thread() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    while (scrolling && generation == scrollGeneration) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Removing before sending keeps at most one pending step, so a busy main
                        // thread does not build a backlog.
                        scrollHandler.removeMessages(0);
                        scrollHandler.sendEmptyMessage(0);
                    }
                    // Only the current thread clears the flag, so an old thread ending late cannot
                    // stop a newer loop.
                    if (generation == scrollGeneration) {
                        scrolling = false;
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needsScroll) {
            // Baseline (textHeight − bottom − top) / 2 centres the glyph box vertically, since top
            // is negative.
            canvas.drawText(text, scrollX1, (textHeight - fontMetrics.bottom - fontMetrics.top) / 2f, paint);
            canvas.drawText(text, scrollX2, (textHeight - fontMetrics.bottom - fontMetrics.top) / 2f, paint);
        }
        else if (text != null) {
            canvas.drawText(text, 0, (textHeight - fontMetrics.bottom - fontMetrics.top) / 2f, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs once text is measured: width is the text width capped at
        // maxWidth.
        if (textWidth > 0 && textHeight > 0) {
            if (textWidth > maxWidth) {
                setMeasuredDimension(maxWidth, textHeight);
            }
            else {
                setMeasuredDimension(textWidth, textHeight);
            }

        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (needsScroll) {
            // Only GONE stops the loop; INVISIBLE leaves it running, and VISIBLE restarts it after
            // the 2 s pause.
            if (visibility == GONE) {
                scrolling = false;
            }
            else if (visibility == VISIBLE) {
                startScroll();
            }

        }
        super.onWindowVisibilityChanged(visibility);
    }

}
