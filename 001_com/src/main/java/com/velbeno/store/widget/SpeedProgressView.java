/*
 * Draws a bar that fills from left to right over a set number of seconds, on a translucent dark
 * background. setMaxProgress sets the duration. start10 records the start time and starts a thread
 * that requests a redraw every 20 ms until the duration has passed. Each draw computes the filled
 * width from the current time.
 */
package com.velbeno.store.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class SpeedProgressView extends View {

	private int viewWidth;
	private int viewHeight;
	private long startTime;
	private float durationSeconds;
	private Paint paint;
	private Rect backgroundRect;
	private RectF progressRect;
	@SuppressLint("HandlerLeak")
	private Handler redrawHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}

	};

	public SpeedProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpeedProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpeedProgressView(Context context) {
		this(context, null);
	}

	public void setMaxProgress(float durationSeconds) {
		this.durationSeconds = durationSeconds;
	}

	/**
	 * Runs only once, so the rectangles keep the size seen at the first non-empty draw.
	 */
	private void initPaint() {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setARGB(255, 255, 255, 255);
			progressRect = new RectF();
			progressRect.left = 0;
			progressRect.top = 0;
			progressRect.bottom = viewHeight;
			backgroundRect = new Rect(0, 0, viewWidth, viewHeight);
		}
	}

	/**
	 * Call setMaxProgress first: with a duration of 0, the thread stops after its first 20 ms
	 * tick.
	 */
	public void start10() {
		startTime = System.currentTimeMillis();
		new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					postInvalidate();
					if (System.currentTimeMillis() - startTime > durationSeconds * 1000) {
						break;
					}
				}
			};
		}.start();
	}

	private void drawProgress(Canvas canvas) {
		drawBars(canvas);
	}

	private void drawBars(Canvas canvas) {
		long now = System.currentTimeMillis();
		// The filled width is the elapsed fraction of the duration times the width; for example,
		// 2.5 s into 10 s on a 400 px view gives 100 px.
		progressRect.right = progressRect.left + (now-startTime)*1f/(durationSeconds*1000)*viewWidth;
		paint.setColor(0x55000000);
		canvas.drawRect(backgroundRect, paint);
		paint.setColor(0xff4ee8fc);
		canvas.drawRect(progressRect, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = getWidth();
		viewHeight = getHeight();
		if (viewWidth > 0 && viewHeight > 0) {
			initPaint();
			drawProgress(canvas);
		}
	}
}
