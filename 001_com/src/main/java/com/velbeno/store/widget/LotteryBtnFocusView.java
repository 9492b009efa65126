/*
 * Draws an animated focus highlight for a pill-shaped button. On focus a rounded fill widens from
 * a circle the size of the view's height out to the full width, with a stroked glow around it, and
 * on blur it shrinks back. setFocus starts a background thread that advances progress every 10 ms
 * and posts messages to a main-thread handler, which invalidates the view. The thread and onDraw
 * share width, height, baseSize and animRight: onDraw captures the size on its first draw, and the
 * thread waits for it before animating.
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

public class LotteryBtnFocusView extends View {
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint shadowPaint;

    private int width;
    private int height;
    private int baseSize;
    private int animRight;
    private float progress;
    private boolean animating;
    private boolean focused;
    /**
     * A thread keeps running only while it is the one stored here; a thread that finds another one
     * in this field stops.
     */
    private volatile Thread animThread;

    private Interpolator decelerator = new DecelerateInterpolator();
    private float glowRadius; // 光晕宽度、四边扩张值
    private float glowStep; // 画刷宽度

    private RectF glowRect;
    private RectF rect;
    
	/**
	 * Piecewise linear alpha curve: it stays at 1 up to input 0.1, falls to 0.4 at input 0.4,
	 * reaches 0 at 0.9 and stays there. Example: input 0.25 gives slope -2 and intercept 1.2, so
	 * 0.7.
	 */
	private Interpolator glowInterpolator = new Interpolator() {
		private float x1;
		private float y1;
		private float x2;
		private float y2;
		private float x3;
		private float y3;
		{
			x1 = 0.1f;
			y1 = 1f;
			x2 = 0.4f;
			y2 = 0.4f;
			x3 = 0.9f;
			y3 = 0f;
		}
		
		@Override
		public float getInterpolation(float input) {
			float x = input;
			float y;
			if (x < x1) {
				y = y1;
			} else if (x < x2){
				float k = (y1 - y2) / (x1 - x2);
				float b = y1 - k * x1;
				y = k * x + b;
			} else if (x < x3) {
				float k = (y2 - y3) / (x2 - x3);
				float b = y2 - k * x2;
				y = k * x + b;
			} else {
				y = y3;
			}
			return y;
		}
	};

	public LotteryBtnFocusView(Context context) {
        super(context);
        initPaints(context);
    }

    public LotteryBtnFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public LotteryBtnFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context context) {
        strokePaint = new Paint();
        strokePaint.setColor(0xffffa21a);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0x00ffffff);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0x0d000000);

        glowRect = new RectF();
        rect = new RectF();
        
        progress = 0;
        
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Sizes scale with screen width against 1920 pixels; a 1280 pixel wide screen gives a
        // scale of about 0.667, a stroke of 0.33 and a glow radius of 4.67 pixels.
        float scale = screenWidth / 1920.0f;
        glowStep = 0.5f * scale;
        strokePaint.setStrokeWidth(glowStep);
        glowRadius = 7 * scale;
    }

    private void updateSize() {
        width = getWidth();
        height = getHeight();
        baseSize = height;
        // The collapsed shape is as wide as it is tall, so with half-height corners it is a
        // circle.
        animRight = baseSize;
    }

    /**
     * Calling this while an animation runs only flips its direction, because the running thread
     * reads focused on its next tick.
     */
    public void setFocus(boolean focused) {
        this.focused = focused;
        startAnimation();
    }

    private void startAnimation() {
        if (animating) {
            return;
        }
        animating = true;
        animThread = new Thread() {
            @Override
            public void run() {
                // Until the first onDraw calls updateSize, animRight and height are 0, so the
                // inner loop polls every 500 ms before any progress is made.
                while (animating && Thread.currentThread() == animThread) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Wait until the view has been measured
                    while (animating && (animRight <= 0 || height <= 0)) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (Thread.currentThread() != animThread) {
                        break;
                    }
                    if (focused) {
                        // Growing adds 0.03 per tick, so a full expansion takes about 34 ticks,
                        // and shrinking takes about 28. Example: with height 60 and width 300,
                        // progress 1 puts animRight at 60 + 240 = 300.
                        progress += 0.030f;
                        if (progress >= 1) {
                            progress = 1;
                            animating = false;
                        }
                        animRight = baseSize + (int) (decelerator.getInterpolation(progress) * (width - baseSize));
                    } else {
                        progress -= 0.036000002f;
                        if (progress <= 0) {
                            progress = 0;
                            animating = false;
                        }
                        animRight = baseSize + (int) (decelerator.getInterpolation(progress) * (width - baseSize));
                    }
                    // Removing the pending message first keeps at most one redraw queued.
                    redrawHandler.removeMessages(0);
                    redrawHandler.sendEmptyMessage(0);
                }
                if (Thread.currentThread() == animThread) {
                    animating = false;
                }
            }
        };
        animThread.start();
    }

    private Handler redrawHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        if (animRight <= 0 || height <= 0) {
            updateSize();
        }

        drawFocus(canvas);
    }

    private void drawFocus(Canvas canvas) {
        if (focused) {
            drawGlow(canvas);
        }
        // 填充
        rect.set(glowRadius, 
        	glowRadius,
        	animRight - glowRadius,
        	height - glowRadius);
        // Fill alpha is 51 at the collapsed size and falls linearly to 0 at full width; halfway
        // across it is int(25.5) = 25.
        fillPaint.setAlpha((int) (51.0f * (1 - (float) (animRight - baseSize) / (width - baseSize))));
        canvas.drawRoundRect(rect, 
        	height / 2 - glowRadius, 
        	height / 2 - glowRadius, 
        	fillPaint);
    }

    private void drawGlow(Canvas canvas) {
        // 黑色阴影
        glowRect.set(glowRadius, 
        	glowRadius,
        	animRight - glowRadius,
        	height - glowRadius);
        canvas.drawRoundRect(glowRect,
            height / 2,
            height / 2,
            shadowPaint);
        // 发光
        float radius = 0;
        // Concentric strokes step outward by glowStep until they reach glowRadius, about fourteen
        // rings at any scale because both values scale alike. Each ring takes its alpha from
        // glowInterpolator, so the glow is strongest next to the fill and fades outward.
        while (radius < glowRadius) {
            float alphaProgress = radius / glowRadius;
            int alpha = (int) (255 * glowInterpolator.getInterpolation(alphaProgress));
            strokePaint.setAlpha(alpha);
            glowRect.set(glowRadius - radius,
            	glowRadius - radius,
                animRight - glowRadius + radius,
                height - glowRadius + radius);
            canvas.drawRoundRect(glowRect,
            	height / 2,
            	height / 2,
            	strokePaint);
            radius += glowStep;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Hiding the window stops the loop; the thread ends at its next check, and a later
        // setFocus can start a new one.
        if (visibility == GONE) {
            animating = false;
        }
        super.onWindowVisibilityChanged(visibility);
    }

}
