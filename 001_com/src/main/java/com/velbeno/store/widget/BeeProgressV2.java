/*
 * Animates a loading ring: a translucent dark disc with a white arc that sweeps round while
 * growing and shrinking, round caps at both ends and the centre cut out. A background thread posts
 * to a main-looper handler about every 10 ms, and each resulting onDraw shows the buffered frame
 * and renders the next. The buffer is sized once, on the first draw with a real size. Constructor,
 * attach, visibility and window-visibility callbacks start or stop the thread through running and
 * stopRequested under lock.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class BeeProgressV2 extends View {

	private int viewWidth = 0;
	private int viewHeight = 0;

	private int bufferWidth = 0;
	private int bufferHeight = 0;
	private int ringWidth;

	private Paint foregroundPaint;
	private Paint backgroundPaint;
	private Paint clearPaint;

	/**
	 * startAngle leads and endAngle trails, in degrees clockwise from the top; their difference is
	 * the arc length, starting at 7.
	 */
	private float startAngle = 14f;
	private float endAngle = 7f;

	private boolean reverse = false;

	private Canvas bufferCanvas;
	private Bitmap buffer;

	private RectF ringRect;

	private boolean running = false;

	private final Object lock = new Object();

	private boolean stopRequested = false;

	public BeeProgressV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getVisibility() == View.VISIBLE) {
			startAnimation();
		}
	}

	public BeeProgressV2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BeeProgressV2(Context context) {
		this(context, null);
	}

	/**
	 * Calling again while a thread runs only clears stopRequested and returns, keeping that thread
	 * and the current angles.
	 */
	private void startAnimation() {

		synchronized (lock) {

			stopRequested = false;
			if (running) {
				return;
			}
			running = true;
			// Angles reset on each new start, so it begins from a short arc.
			startAngle = 14f;
			endAngle = 7f;
			reverse = false;

			// start a thread to handle draw
			Thread handler = new Thread() {
				public void run() {
					while (true) {
						// running is cleared in the same locked block that sees the stop, so a
						// startAnimation arriving after this exit starts a new thread.
						synchronized (lock) {
							if (stopRequested) {
								running = false;
								break;
							}
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						redrawHandler.removeMessages(0);
						redrawHandler.sendEmptyMessage(0);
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

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getVisibility() == View.VISIBLE) {
			startAnimation();
		}
	}

	private Handler redrawHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			if (running) {
				invalidate();
			}

		}
	};

	private void initBuffer() {
		if (buffer != null) {
			return;
		}

		// Example: a 200x200 view gives pad 10, ring width 15 and a 190x190 buffer, drawn centred
		// at offset 5.
		int pad = (int) (viewWidth * 0.05f);
		ringWidth = (int) (viewWidth * 0.075f);

		bufferWidth = viewWidth - pad;
		bufferHeight = viewHeight - pad;

		foregroundPaint = new Paint();
		foregroundPaint.setAntiAlias(true);
		foregroundPaint.setARGB(255, 255, 255, 255);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setARGB(160, 0, 0, 0);

		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setColor(Color.BLACK);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		ringRect = new RectF(0, 0, bufferWidth, bufferHeight);

		buffer = Bitmap
				.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas();
		bufferCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		bufferCanvas.setBitmap(buffer);
		bufferCanvas.drawARGB(0, 0, 0, 0);

	}

	private void drawFrame(Canvas canvas) {

		int startX = (viewWidth - bufferWidth) / 2;
		int startY = (viewHeight - bufferHeight) / 2;

		// The screen shows the frame built on the previous draw; the first draw shows the empty
		// buffer.
		canvas.drawBitmap(buffer, startX, startY, null);

		bufferCanvas.drawRect(ringRect, clearPaint);

		// Growing moves the lead 14 and the tail 7 per frame, lengthening the arc by 7 until it
		// exceeds 270; shrinking swaps the steps until it drops below 14. From 7 the arc grows to
		// 273 and shrinks back to 7, and each switch costs one frame without movement.
		if (reverse) {
			if ((startAngle - endAngle) % 360f >= 14f) {
				startAngle += 7;
				endAngle += 14;
			} else {
				reverse = !reverse;
			}
		} else {
			if ((startAngle - endAngle) % 360f <= 270f) {
				startAngle += 14;
				endAngle += 7;
			} else {
				reverse = !reverse;
			}
		}
		// The arc is a wedge from the centre; drawArc counts from 3 o'clock, so subtracting 90
		// makes angle 0 point to the top.
		bufferCanvas.drawArc(ringRect, 0, 360, true, backgroundPaint);
		bufferCanvas.drawArc(ringRect, endAngle % 360f - 90f, (startAngle - endAngle)
				% 360f, true, foregroundPaint);

		// Erasing a circle of radius bufferWidth/2 minus ringWidth leaves a ring ringWidth thick.
		bufferCanvas.drawCircle(bufferWidth / 2, bufferHeight / 2, bufferWidth / 2 - ringWidth,
				clearPaint);
		// Caps of diameter ringWidth sit on the ring's centre line at the lead and tail angles,
		// with sin for x and minus cos for y so angles run clockwise from the top like the arc.
		double offsetX = Math.sin(startAngle * 0.017453292519943295) * ((bufferWidth - ringWidth) / 2);
		double offsetY = -Math.cos(startAngle * 0.017453292519943295) * ((bufferHeight - ringWidth) / 2);
		bufferCanvas.drawCircle((float) offsetX + bufferWidth / 2, (float) offsetY + bufferHeight / 2,
				ringWidth / 2, foregroundPaint);

		double offsetX0 = Math.sin(endAngle * 0.017453292519943295) * ((bufferWidth - ringWidth) / 2);
		double offsetY0 = -Math.cos(endAngle * 0.017453292519943295) * ((bufferHeight - ringWidth) / 2);
		bufferCanvas.drawCircle((float) offsetX0 + bufferWidth / 2, (float) offsetY0 + bufferHeight / 2,
				ringWidth / 2, foregroundPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = getWidth();
		viewHeight = getHeight();

		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		initBuffer();

		drawFrame(canvas);

	}

}
