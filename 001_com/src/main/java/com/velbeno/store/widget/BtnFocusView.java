/*
 * Draws a button's focus highlight: a rounded pill anchored at the right edge whose width grows
 * from the view's height to its full width, with a translucent fill and, while focused, a faint
 * shadow and a layered outline glow. setFocus records the target state and starts a worker thread
 * that steps progress and animWidth about every 10 ms and posts to redrawHandler, which
 * invalidates on the main looper. captureSize must run from a first onDraw with a nonzero size
 * before the worker can move. The animThread == this check makes an older worker exit once a newer
 * one is assigned.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class BtnFocusView extends View {

    /**
     * Expansion fraction from 0 to 1, passed through the decelerate curve to get animWidth.
     */
    private float progress;
    private int width;
    private int height;
    /**
     * Current pill width in pixels, from minWidth (the height) up to width.
     */
    private int animWidth;
    private Paint strokePaint;
    private Paint fillPaint;
    private RectF tempRect;
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Piecewise linear: 1 up to 0.1, then down to 0.4 at input 0.4, then down to 0 at 0.9, and 0
     * after that. At input 0.25, k = -2 and b = 1.2, giving 0.7.
     */
    private Interpolator glowInterpolator = new Interpolator() {

        private float startX = 0.1F;
        private float startY = 1.0F;
        private float midX = 0.4F;
        private float midY = 0.4F;
        private float endX = 0.9F;
        private float endY = 0.0F;

        @Override
        public float getInterpolation(float input) {
            float output;
            if (input < startX) {
                output = startY;
            } else if (input < midX) {
                float k = (startY - midY) / (startX - midX);
                float b = startY - k * startX;
                output = k * input + b;
            } else if (input < endX) {
                float k = (midY - endY) / (midX - endX);
                float b = midY - k * midX;
                output = k * input + b;
            } else {
                output = endY;
            }
            return output;
        }
    };
    private float strokeWidth;
    private Paint shadowPaint;
    /**
     * Gap between the pill and the view's edges, also the thickness of the glow band.
     */
    private float inset;
    private boolean focused;
    private boolean animating;
    /**
     * Volatile so that each worker sees the newest thread assigned.
     */
    private volatile Thread animThread;
    private int minWidth;
    private RectF bounds;
    /**
     * 回调，请使用此回调处理动画化View的重绘
     */
    private Handler redrawHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    public BtnFocusView(Context context) {
        super(context);
        initPaints(context);
    }

    public BtnFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public BtnFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        strokePaint = new Paint();
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // This colour has zero alpha; drawButton sets the alpha on every draw.
        fillPaint.setColor(0xFFFFFF);
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0x0D000000);
        tempRect = new RectF();
        bounds = new RectF();
        progress = 0.0F;
        // 按1920宽度缩放，描边粗细0.5px，内缩7px
        float widthRatio = getResources().getDisplayMetrics().widthPixels / 1920.0F;
        strokeWidth = 0.5F * widthRatio;
        strokePaint.setStrokeWidth(strokeWidth);
        inset = 7.0F * widthRatio;
    }

    /**
     * Also sets animWidth to height, the collapsed state, replacing any animated width.
     */
    private void captureSize() {
        width = getWidth();
        height = getHeight();
        animWidth = height;
        minWidth = height;
    }

    /**
     * If a worker is already running, only its direction changes, since it reads focused every
     * frame.
     */
    public void setFocus(boolean focus) {
        focused = focus;
        startAnimation();
    }

    private void startAnimation() {
        if (!animating) {
            animating = true;
            animThread = new Thread() {
                @Override
                public void run() {
                    while (animating && animThread == this) {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Waits in 500 ms steps until onDraw has called captureSize.
                        while (animating && (animWidth <= 0 || height <= 0)) {
                            // 等待View绘制一次
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (focused) {
                            // 每帧增加0.03
                            progress += 0.03F;
                            // Reaching the end clamps progress and ends the loop; from 0 this
                            // takes 34 frames.
                            if (progress >= 1.0F) {
                                progress = 1.0F;
                                animating = false;
                            }
                            // With height 60, width 300 and progress 0.5, the decelerate curve
                            // gives 1 - 0.5² = 0.75, so animWidth = 60 + 0.75 * 240 = 240.
                            animWidth = minWidth + (int) (decelerateInterpolator.getInterpolation(progress) * (width - minWidth));
                        } else {
                            // 每帧减少0.036
                            progress -= 0.036000002F;
                            // Collapsing takes 28 frames from 1, slightly faster than expanding.
                            if (progress <= 0.0F) {
                                progress = 0.0F;
                                animating = false;
                            }
                            animWidth = minWidth + (int) (decelerateInterpolator.getInterpolation(progress) * (width - minWidth));
                        }
                        redrawHandler.removeMessages(0);
                        redrawHandler.sendEmptyMessage(0);
                    }
                    // Only the current worker clears animating, so a replaced worker can't cancel
                    // a newer one.
                    if (animThread == this) {
                        animating = false;
                    }
                }
            };
            animThread.start();
        }
    }

    private void drawButton(Canvas canvas) {
        if (focused) {
            drawGlow(canvas);
        }
        bounds.bottom = height - inset;
        bounds.top = inset;
        // The left edge moves while the right edge stays fixed, so the pill grows leftward.
        bounds.left = inset + (width - animWidth);
        bounds.right = width - inset;
        // The fill alpha is 51 when collapsed and falls to 0 when fully expanded; halfway gives
        // 25.
        fillPaint.setAlpha((int) (0.2F * 255.0F * (1.0F - (float) (animWidth - minWidth) / (width - minWidth))));
        // A radius of height / 2 - inset makes both ends of the inset pill semicircles.
        canvas.drawRoundRect(bounds, height / 2 - inset, height / 2 - inset, fillPaint);
    }

    private void drawGlow(Canvas canvas) {
        tempRect.bottom = height - inset;
        tempRect.top = inset;
        tempRect.left = inset + (width - animWidth);
        tempRect.right = width - inset;
        canvas.drawRoundRect(tempRect, height / 2, height / 2, shadowPaint);
        // The glow is drawn as rings stepping outward by strokeWidth up to inset beyond the pill,
        // with alpha from glowInterpolator: strongest near the pill, fading to none. On a 1920 px
        // screen that is 14 rings.
        for (float offset = 0F; offset < inset; offset += strokeWidth) {
            int alpha = (int) (255.0F * glowInterpolator.getInterpolation(offset / inset));
            strokePaint.setAlpha(alpha);
            tempRect.bottom = height - inset + offset;
            tempRect.top = inset - offset;
            tempRect.left = inset - offset + (width - animWidth);
            tempRect.right = width - inset + offset;
            canvas.drawRoundRect(tempRect, height / 2, height / 2, strokePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int usedWidth = getWidth();
        int usedHeight = getHeight();
        if (usedWidth > 0 && usedHeight > 0) {
            // Captures the size lazily on the first draw that has real dimensions.
            if (animWidth <= 0 || height <= 0) {
                captureSize();
            }
            drawButton(canvas);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The worker sees this at its next loop check and exits; progress keeps its value.
        if (visibility == View.GONE) {
            animating = false;
        }
        super.onWindowVisibilityChanged(visibility);
    }

}
