/*
 * Draws a single line of text half the screen wide in one of three modes: a short string is drawn
 * still, a string wider than the view scrolls sideways as two copies, and several strings roll
 * upward one line at a time with a pause on each. setText measures the text, picks the mode and
 * starts a background thread. Every 20 ms that thread moves the shared position state
 * (scrollX1/scrollX2 or tick) and posts to redrawHandler, whose invalidate makes onDraw paint from
 * that state on the main thread. The thread polls the stopped and paused flags, which window
 * visibility and setFocus set, and the running flag keeps a second thread from starting while one
 * is alive.
 */
package com.velbeno.store.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velbeno.store.BaseApplication;

public class BroadMarqueeView extends View {

    /**
     * x positions of the two copies of a long single text, kept textWidth + gap apart so that one
     * follows the other across the view.
     */
    private float scrollX1;
    private float scrollX2;
    private Paint textPaint;
    private Paint.FontMetrics fontMetrics;
    private int textColor = 0xFF9A9EA3;
    private int lineHeight;
    private boolean stopped = false;
    /**
     * Fraction of the view width that the gradient fades at each edge, also used as the start
     * offset of the first copy; 0.05 of a 960 px view is 48 px.
     */
    private float fadeRatio = 0.05F;
    private boolean paused = false;
    private int textWidth;
    private boolean multiText;
    private String[] texts;
    private boolean needsScroll;
    /**
     * Pixels scrolled upward in multi-text mode: tick / lineHeight is the top line's index and
     * tick % lineHeight is how far it has moved up.
     */
    private int tick;
    /**
     * Pause in milliseconds for each text, at the same index as texts.
     */
    private int[] durations;
    private int currentIndex;
    private boolean running;
    /**
     * Space between the two horizontal copies, a fifth of the view width.
     */
    private int gap;

    /**
     * 在主线程重绘视图
     */
    @SuppressLint("HandlerLeak")
    private Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };
    /**
     * Fixed at half the screen width and not taken from the parent's layout.
     */
    private int viewWidth;

    public BroadMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BroadMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BroadMarqueeView(Context context) {
        this(context, null);
    }

    private void initView() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Scales a 30 px size from a 1920 px wide screen; a 1280 px screen gives round(20.0) = 20.
        int textSize = Math.round(screenWidth / 1920.0F * 30.0F);
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setDither(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(BaseApplication.getInstance().customTypeface);
        fontMetrics = textPaint.getFontMetrics();
        // On a 1920 px screen this gives a 960 px view and a 192 px gap.
        viewWidth = getResources().getDisplayMetrics().widthPixels / 2;
        gap = viewWidth / 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // lineHeight stays 0 until setText runs, so the default measuring is used until then;
        // afterwards the size is fixed at viewWidth by lineHeight.
        if (viewWidth > 0 && lineHeight > 0) {
            setMeasuredDimension(viewWidth, lineHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * true pauses the rolling; the worker reads this only between lines in multi-text mode.
     */
    public void setFocus(boolean focus) {
        this.paused = focus;
    }

    /**
     * Needs setText first, since texts is read directly; currentIndex is updated by drawMarquee.
     */
    public int getShowIndex() {
        return currentIndex % texts.length;
    }

    public void setText(String[] text, int[] durationMillis) {
        // Rejects null, and several strings without a duration array of the same length; a single
        // string may come with null durations.
        if (text == null || (text.length > 1 && (durationMillis == null || text.length != durationMillis.length))) {
            return;
        }
        this.texts = text;
        this.durations = durationMillis;
        // Rounds ascent-to-descent up to whole pixels, so that lines stack without overlapping.
        lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        if (text.length > 1) {
            multiText = true;
            startScrolling();
        } else {
            multiText = false;
            textWidth = (int) textPaint.measureText(text[0]);
            // Only a single text wider than the view scrolls. The gradient goes from transparent
            // at 0 to full colour at fadeRatio and back to transparent at the right edge.
            if (textWidth > viewWidth) {
                needsScroll = true;
                scrollX1 = viewWidth * fadeRatio;
                // For example, textWidth 1200 in a 960 px view gives scrollX1 = 48 and scrollX2 =
                // 48 + 192 + 1200 = 1440.
                scrollX2 = scrollX1 + gap + textWidth;
                LinearGradient gradient = new LinearGradient(0, 0, viewWidth, lineHeight, new int[]{0, textColor, textColor, 0}, new float[]{0, fadeRatio, 1 - fadeRatio, 1}, Shader.TileMode.CLAMP);
                textPaint.setShader(gradient);
                startScrolling();
            } else {
                needsScroll = false;
            }
        }
        // Lets onMeasure apply the new lineHeight.
        requestLayout();
    }

    /**
     * The worker waits 2 s before the first move, then ticks every 20 ms until stopped.
     */
    private void startScrolling() {
        if (!running) {
            running = true;
            new Thread() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    while (running) {
                        try {
                            Thread.sleep(20L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        if (multiText) {
                            // When tick is a whole number of lines, a line sits fully in place and
                            // the worker sleeps for that line's duration; with lineHeight 30 and
                            // tick 60, the index is 2 % durations.length.
                            if (tick % lineHeight == 0) {
                                // 当前行已经滚动完成，休眠一段时间
                                try {
                                    int index = tick / lineHeight % durations.length;
                                    Thread.sleep(durations[index]);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // stopped is checked only at line boundaries, so a line that is
                                // mid-roll finishes moving first.
                                if (stopped) {
                                    // 滚动中途停止了
                                    running = false;
                                    break;
                                }
                                while (paused) {
                                    // 有焦点时暂停滚动
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // One pixel per frame, so a 30 px line takes about 600 ms to roll out.
                            tick++;
                        } else {
                            if (needsScroll) {
                                if (stopped) {
                                    // 滚动中途停止了
                                    running = false;
                                    break;
                                }
                                // Half a pixel per 20 ms frame, about 25 px/s.
                                scrollX1 -= 0.5F;
                                scrollX2 -= 0.5F;
                                // A copy that has fully left the left edge jumps to textWidth +
                                // 2*gap. The other copy is then near gap, so the spacing stays
                                // textWidth + gap.
                                if (scrollX1 < -textWidth) {
                                    scrollX1 = textWidth + gap * 2;
                                }
                                if (scrollX2 < -textWidth) {
                                    scrollX2 = textWidth + gap * 2;
                                }
                            } else if (stopped) {
                                // 滚动中途停止了
                                running = false;
                                break;
                            }
                        }
                        // Removing the pending message first keeps at most one redraw queued.
                        redrawHandler.removeMessages(0);
                        redrawHandler.sendEmptyMessage(0);
                    }
                    // Clears the flag so that a later startScrolling can start a new worker.
                    running = false;
                }

            }.start();
        }
    }

    private void drawMarquee(Canvas canvas) {
        if (texts == null) {
            // 还没有设置文字，不绘制任何内容
            return;
        }
        if (multiText) {
            // 有多条文字，竖向循环播放
            currentIndex = tick / lineHeight;
            // (lineHeight - bottom - top) / 2 centres the glyphs vertically. The current line
            // moves up by tick % lineHeight and the next line, one lineHeight below, moves into
            // its place.
            canvas.drawText(texts[currentIndex % texts.length], 0, (lineHeight - fontMetrics.bottom - fontMetrics.top) / 2 - tick % lineHeight, textPaint);
            canvas.drawText(texts[(currentIndex + 1) % texts.length], 0, (lineHeight - fontMetrics.bottom - fontMetrics.top) / 2 + lineHeight - tick % lineHeight, textPaint);
        } else {
            // 只有一条文字
            if (needsScroll) {
                // 文字太长，横向循环播放
                currentIndex = 0;
                // Both copies share the centred baseline; only their x positions differ.
                canvas.drawText(texts[0], scrollX1, (lineHeight - fontMetrics.bottom - fontMetrics.top) / 2, textPaint);
                canvas.drawText(texts[0], scrollX2, (lineHeight - fontMetrics.bottom - fontMetrics.top) / 2, textPaint);
            } else {
                // 文字足够短，直接绘制
                currentIndex = 0;
                canvas.drawText(texts[0], 0, (lineHeight - fontMetrics.bottom - fontMetrics.top) / 2, textPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMarquee(canvas);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Only animating views, or views whose worker still runs, react. GONE sets stopped, which
        // the worker reads at its next check before exiting. VISIBLE starts a thread unless one is
        // still running.
        if ((multiText || needsScroll || running)) {
            if (visibility == View.GONE) {
                stopped = true;
            } else if (visibility == View.VISIBLE) {
                stopped = false;
                startScrolling();
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

}
