/*
 * Plays a looping animation sized from a background bitmap scaled by screen width over 1920: four
 * gears turning in a row and four app icons scrolling sideways, two of them wobbling on a sine
 * wave. A background thread posts to a main-looper handler about every 10 ms, and each message
 * invalidates the view, so every onDraw advances the animation one step. Visibility, window
 * visibility and detaching start or stop that thread through running and stopRequested under lock.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.velbeno.store.AppResourceIds;

public class BeeProgressV1 extends View {

	private int width = 0;
	private int height = 0;
	private boolean running = false;
	private boolean stopRequested = false;
	private final Object lock = new Object();

	private Bitmap backgroundBitmap;
	private Bitmap gearBitmap;
	private Bitmap[] appBitmaps;

	private float scale;
	private float gearRotation;

	private Matrix matrix;

	private Bitmap buffer;
	private Canvas bufferCanvas;
	private Rect rightMaskRect;
	private Rect fullRect;

	private double phase = 0d;
	private int scrollOffset;
	private int appWobbleOffset;
	private Paint clearPaint;

	public BeeProgressV1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBitmaps();
	}

	public BeeProgressV1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public BeeProgressV1(Context context) {
		this(context, null);
	}

	/**
	 * Ignores the parent's constraints and reports the scaled background size computed in
	 * initBitmaps.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	private void initBitmaps() {
		backgroundBitmap = BitmapFactory.decodeResource(getResources(),
				AppResourceIds.DrawableRes.bee_bar_bg);
		gearBitmap = BitmapFactory.decodeResource(getResources(),
				AppResourceIds.DrawableRes.bee_bar_gear);
		appBitmaps = new Bitmap[4];
		appBitmaps[0] = BitmapFactory.decodeResource(getResources(),
				AppResourceIds.DrawableRes.bee_bar_app1);
		appBitmaps[1] = BitmapFactory.decodeResource(getResources(),
				AppResourceIds.DrawableRes.bee_bar_app2);
		appBitmaps[2] = BitmapFactory.decodeResource(getResources(),
				AppResourceIds.DrawableRes.bee_bar_app3);
		appBitmaps[3] = BitmapFactory.decodeResource(getResources(),
				AppResourceIds.DrawableRes.bee_bar_app4);

		scale = getResources().getDisplayMetrics().widthPixels / 1920f;

		width = (int) (backgroundBitmap.getWidth() * scale);
		height = (int) (backgroundBitmap.getHeight() * scale);
		matrix = new Matrix();

		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setColor(Color.BLACK);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas();
		bufferCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		bufferCanvas.setBitmap(buffer);
		bufferCanvas.drawARGB(0, 0, 0, 0);

		rightMaskRect = new Rect((int) (width * 0.92f), 0, width, height);
		fullRect = new Rect(0, 0, width, height);

		scrollOffset = width;

		if (getVisibility() == View.VISIBLE) {
			startAnimation();
		}
	}

	private void startAnimation() {

		// A start while the old thread still loops only clears stopRequested and returns, so that
		// thread keeps going rather than a second one starting.
		synchronized (lock) {

			stopRequested = false;
			if (running) {
				return;
			}
			running = true;

			// start a thread to handle draw
			Thread handler = new Thread() {
				public void run() {
					while (running && !stopRequested) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}

						// Removing pending messages first keeps at most one redraw request queued
						// when the main thread falls behind.
						redrawHandler.removeMessages(0);
						redrawHandler.sendEmptyMessage(0);
					}

					// The loop can exit on a stop that startAnimation then cancelled; rechecking
					// stopRequested under the lock starts a fresh thread so the animation does not
					// stall.
					synchronized (lock) {
						running = false;
						if (!stopRequested) {
							startAnimation();
						}
					}
				}
			};

			handler.start();

		}
	}

	private void stopAnimation() {
		if (lock != null) {
			synchronized (lock) {
				stopRequested = true;
			}
		} else {
			stopRequested = true;
		}
	}

	/**
	 * Field initializers run before the constructor body calls initBitmaps, so this handler exists
	 * when startAnimation first launches the thread.
	 */
	private Handler redrawHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			if (running) {
				invalidate();
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBackground(canvas);
		drawGears(canvas);
		drawApps(canvas);

	}

	private void drawBackground(Canvas canvas) {

		matrix.reset();
		matrix.postScale(scale, scale);
		canvas.drawBitmap(backgroundBitmap, matrix, null);

	}

	private void drawGears(Canvas canvas) {
		// Two degrees per frame; the rotation is negated below, so the gears turn anticlockwise.
		gearRotation += 2f;

		int bitmapHaigt = (int) (gearBitmap.getHeight() * scale);
		int bitmapWidth = (int) (gearBitmap.getWidth() * scale);

		int startPos = width / 20;
		int centerSpaceX = (int) (bitmapWidth * 1.8f);
		for (int i = 0; i < 4; i++) {

			// Built as translate, rotate about the scaled centre, then scale, so each gear is
			// scaled, spun about its own centre and then placed, 1.8 scaled widths apart from
			// width/20.
			matrix.reset();
			matrix.postTranslate(startPos + centerSpaceX * i, height * 0.58f);
			matrix.preRotate(-gearRotation, bitmapWidth / 2, bitmapHaigt / 2);
			matrix.preScale(scale, scale);

			canvas.drawBitmap(gearBitmap, matrix, null);
		}
	}

	private void drawApps(Canvas canvas) {

		int bitmapWidth = (int) (appBitmaps[0].getWidth() * scale);

		// The buffer is shown before it is redrawn, so the screen shows the icon frame prepared on
		// the previous draw; the first draw shows an empty buffer.
		canvas.drawBitmap(buffer, 0, 0, null);

		bufferCanvas.drawRect(fullRect, clearPaint);
		// Four icons share one wrap cycle of width plus icon width; width 400 and icon width 80
		// give a cycle of 480 and spacing 120, and each frame moves every icon 4 px.
		int spaceX = (width + bitmapWidth) / 4;
		phase += 0.05d;

		scrollOffset += 4;

		// Even-indexed icons add a sine swing of amplitude spaceX minus icon width, 40 px in the
		// example above; phase grows 0.05 per frame, so one swing takes about 126 frames.
		appWobbleOffset = scrollOffset
				+ (int) (Math.sin(phase) * (spaceX - bitmapWidth));

		for (int i = 0; i < appBitmaps.length; i++) {

			matrix.reset();
			int offset = i % 2 == 0 ? appWobbleOffset : scrollOffset;
			matrix.postTranslate(
					width - (offset - i * spaceX) % (width + bitmapWidth),
					height * 0.02f);
			matrix.preScale(scale, scale);
			bufferCanvas.drawBitmap(appBitmaps[i], matrix, null);

		}
		// Erases the rightmost 8% of the buffer after the icons are drawn, so icons are hidden in
		// that strip.
		bufferCanvas.drawRect(rightMaskRect, clearPaint);

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			startAnimation();
		} else {
			stopAnimation();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		// When the window goes gone, the thread stops. It starts again when the window becomes
		// visible while this view is visible.
		if (visibility == View.GONE) {
			stopAnimation();
		} else if (visibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
			startAnimation();
		}

		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onDetachedFromWindow() {

		stopAnimation();

		super.onDetachedFromWindow();
	}

}
