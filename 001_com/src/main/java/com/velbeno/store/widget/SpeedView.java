/*
 * Draws a speedometer: a scaled background image, a white arc with round ends over a 270-degree
 * range that starts at the lower left, a rotated pointer with a centre cap, and the speed as text
 * below the dial. setSpeed turns a byte rate into an angle on a piecewise scale. animateTo then
 * moves currentAngle there in small steps on a worker thread, which asks for redraws through a
 * handler. The text is derived back from currentAngle, so the number follows the pointer during
 * the animation. Bitmaps and size-based measures are set up on the first non-empty draw.
 */
package com.velbeno.store.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import com.velbeno.store.AppResourceIds;

public class SpeedView extends View {
	private int viewWidth;
	private int viewHeight;
	private Matrix matrix;
	private Paint paint;
	private Bitmap backgroundBitmap;
	private Bitmap pointerBitmap;
	private Bitmap centerBitmap;
	private float scaleFactor;
	private float arcWidth;
	private float arcPadding;
	/**
	 * Degrees cut from each end of the arc stroke; the round end dots cover these gaps.
	 */
	private float arcSweep = 3.5f;
	private float currentAngle;
	private float centerX;
	private float centerY;
	private PaintFlagsDrawFilter drawFilter;
	private float pendingAngle;
	private float angleStep;
	private boolean animating = false;
	private float speedTextSizeLarge;
	private float speedTextSizeSmall;
	private float speedTextGap;
	private float speedUnitGap;
	private int shadowRadius = 15;
	private int shadowDx = 1;
	private int shadowDy = 5;
	private float pointerDx = 0.05f;
	@SuppressLint("HandlerLeak")
	private Handler redrawHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}

	};

	public SpeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpeedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpeedView(Context context) {
		this(context, null);
	}

	// Each 45-degree segment of the gauge covers one of these speed ranges
	private static final long SPEED_SCOPES[] =  {
		256 * 1024L, // 256K
		512 * 1024L, // 512K
		1024 * 1024L, // 1M
		2048 * 1024L, // 2M
		5120 * 1024L, // 5M
		10L * 1024 * 1024, //10M
		90L * 1024 * 1024, // 90M
	};
	/**
	 * Each of the first six ranges maps linearly onto its own 45 degrees, reaching 270 at 10M.
	 * Above 10M the angle grows by 45 degrees per 90M and can pass 270, which drawing clamps.
	 * Example: 768K = 786432 bytes falls in [512K, 1M), giving (786432 - 524288) / 524288 * 45 +
	 * 90 = 112.5 degrees.
	 */
	public void setSpeed(long bytes) {
		float angle = 0;
		if (bytes < SPEED_SCOPES[0]) {
			angle = (float) (bytes / (double)SPEED_SCOPES[0] * (360/8));
		} else if (bytes < SPEED_SCOPES[1]) {
			angle = (float) ((bytes - SPEED_SCOPES[0]) / (double)(SPEED_SCOPES[1] - SPEED_SCOPES[0]) * (360/8)) + (360/8);
		} else if (bytes < SPEED_SCOPES[2]) {
			angle = (float) ((bytes - SPEED_SCOPES[1]) / (double)(SPEED_SCOPES[2] - SPEED_SCOPES[1]) * (360/8)) + (360/8) * 2;
		} else if (bytes < SPEED_SCOPES[3]) {
			angle = (float) ((bytes - SPEED_SCOPES[2]) / (double)(SPEED_SCOPES[3] - SPEED_SCOPES[2]) * (360/8)) + (360/8) * 3;
		} else if (bytes < SPEED_SCOPES[4]) {
			angle = (float) ((bytes - SPEED_SCOPES[3]) / (double)(SPEED_SCOPES[4] - SPEED_SCOPES[3]) * (360/8)) + (360/8) * 4;
		} else if (bytes < SPEED_SCOPES[5]) {
			angle = (float) ((bytes - SPEED_SCOPES[4]) / (double)(SPEED_SCOPES[5] - SPEED_SCOPES[4]) * (360/8)) + (360/8) * 5;
		} else {
			angle = (float) ((bytes - SPEED_SCOPES[5]) / (double)SPEED_SCOPES[6] * (360/8)) + (360/8) * 6;
		}
		animateTo(angle);
	}

	/**
	 * Inverse of the setSpeed mapping, used for the text. For example, at 112.5 degrees it returns
	 * 512K * 22.5 / 45 + 512K = 768K.
	 */
	private long getSpeedForSweepAngle() {
		if (currentAngle < 360/8) {
			return (long) (SPEED_SCOPES[0] * currentAngle / (360/8));			
		} else if (currentAngle < 360/8 * 2) {
			return (long) (SPEED_SCOPES[0] * (currentAngle - 360/8) / (360/8)) + SPEED_SCOPES[0];
		} else if (currentAngle < 360/8 * 3) {
			return (long) (SPEED_SCOPES[1] * (currentAngle - 360/8 * 2) / (360/8)) + SPEED_SCOPES[1];
		} else if (currentAngle < 360/8 * 4) {
			return (long) (SPEED_SCOPES[2] * (currentAngle - 360/8 * 3) / (360/8)) + SPEED_SCOPES[2];
		} else if (currentAngle < 360/8 * 5) {
            return (long) ((SPEED_SCOPES[4] - SPEED_SCOPES[3]) * (currentAngle - 360/8 * 4) / (360/8)) + SPEED_SCOPES[3];
        } else if (currentAngle < 360/8 * 6) {
            return (long) (SPEED_SCOPES[4] * (currentAngle - 360/8 * 5) / (360/8)) + SPEED_SCOPES[4];
        } else {
            return (long) (SPEED_SCOPES[6] * (currentAngle - 360/8 * 6) / (360/8)) + SPEED_SCOPES[5];
        }
	}

	/**
	 * Runs only once, so the scale, centre and arc sizes keep the width seen at the first
	 * non-empty draw. Both centre coordinates come from the width because the dial is a square at
	 * the top of the view. Text sizes and gaps are 80, 26, 20 and 9 px on a 1920-pixel-wide
	 * screen, scaled by screen width.
	 */
	private void initResources() {
		if (paint == null) {
			paint = new Paint();
			paint.setARGB(255, 255, 255, 255);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			matrix = new Matrix();
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG);
			backgroundBitmap = BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableRes.speed_view_bg);
			pointerBitmap = BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableRes.speed_view_point);
			centerBitmap = BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableRes.speed_point_center);
			scaleFactor = viewWidth*1f/backgroundBitmap.getWidth();
			centerX = viewWidth/2f+viewWidth*0.002f;
			centerY = viewWidth/2f+viewWidth*0.002f;
			arcWidth = viewWidth * 0.078f;
			arcPadding = viewWidth * 0.02075f;

			DisplayMetrics dm = getResources().getDisplayMetrics();
			speedTextSizeLarge = Math.round(80 * (dm.widthPixels / 1920f));
			speedTextSizeSmall = Math.round(26 * (dm.widthPixels / 1920f));
			speedTextGap = Math.round(20 * (dm.widthPixels / 1920f));
			speedUnitGap = Math.round(9 * (dm.widthPixels / 1920f));
		}
	}

	/**
	 * Synchronized with the worker, so a new target replaces the remaining distance and step while
	 * an animation runs, and only one worker is started at a time. Each step is 1/80 of the
	 * distance from the current angle.
	 */
	private synchronized void animateTo(float sweepAngle) {
		pendingAngle = sweepAngle - currentAngle;
		angleStep = pendingAngle / 80;
		if (!animating) {
			animating = true;
			new Thread() {
				public void run() {
					synchronized (SpeedView.this) {
					// Loops while at least two steps remain: with pendingAngle = k * angleStep,
					// the test is |k - 1| >= 1. The rest is added after the loop, so the angle
					// lands exactly on the target.
					while ((Math.abs(Math.abs(pendingAngle) - Math
							.abs(angleStep))) >= Math.abs(angleStep)) {
						currentAngle += angleStep;
						pendingAngle -= angleStep;
						// Removing any queued redraw before sending a new one keeps at most one
						// redraw waiting in the handler.
						redrawHandler.removeMessages(0);
						redrawHandler.sendEmptyMessage(0);
						try {
							// wait releases the monitor between steps, which lets animateTo set a
							// new target mid-run.
							SpeedView.this.wait(4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					animating = false;
					currentAngle += pendingAngle;
					pendingAngle = 0;
					redrawHandler.removeMessages(0);
					redrawHandler.sendEmptyMessage(0);
					}
				};
			}.start();
		}
	}

	private void drawAll(Canvas canvas) {
		drawBackground(canvas);
		drawArcs(canvas);
		drawPointer(canvas, currentAngle);
		drawSpeedText(canvas);
	}

	private void drawBackground(Canvas canvas) {
		matrix.reset();
		matrix.postScale(scaleFactor, scaleFactor);
		canvas.drawBitmap(backgroundBitmap, matrix, null);
	}

	private void drawArcs(Canvas canvas) {
		// -225 degrees in Canvas terms, which run clockwise from three o'clock, is the lower left;
		// the gauge runs 270 degrees clockwise from there to the lower right.
		float startAngle = -270f + 45f;
		drawDot(canvas, Color.WHITE, startAngle, arcSweep);
		drawDot(canvas, Color.WHITE, startAngle + currentAngle, -arcSweep);
		drawArcStroke(canvas, Color.WHITE, startAngle, currentAngle);
	}
	/**
	 * Draws a round cap of the arc's width at start + sweep, on the stroke's centre line. The end
	 * cap is skipped until the angle passes 3.5 degrees and is held at most 3.5 degrees short of
	 * the gauge's end; no cap is drawn at angle 0.
	 */
	private void drawDot(Canvas canvas, int color, float start, float sweep) {
		// Radius of the stroke's centre line, matching the rectangle used in drawArcStroke.
		float radius = viewWidth / 2 - arcWidth / 2 - arcPadding;
		float angle = start + sweep;
		float startLimit = -270.0f + 45f;
		if (angle <= startLimit) {
			return;
		}

		float endLimit = startLimit + 270.0f + sweep;
		
		if (angle > endLimit) {
			angle = endLimit;
		}
		
		// No rounded ends while the gauge is at zero
		if (currentAngle == 0){
			return;
		}
		
		float x = centerX+(float) Math.cos(angle * (Math.PI / 180)) * radius;
		float y = centerY+(float) Math.sin(angle * (Math.PI / 180)) * radius;
		paint.reset();
		paint.setColor(color);
		canvas.drawCircle(x, y, arcWidth / 2, paint);
	}

	/**
	 * The stroke starts 3.5 degrees in and is 7 degrees shorter than the sweep, clamped to between
	 * 0 and 263 degrees, so the end dots cover both ends. Example: at currentAngle 100 it starts
	 * at -221.5 and sweeps 93 degrees.
	 */
	private void drawArcStroke(Canvas canvas, int color, float start, float sweep) {
		float startLimit = -270.0f + 45f;
		start = start + arcSweep;
		if (start < startLimit + arcSweep) {
			start = startLimit + arcSweep;
		}
		sweep = sweep - arcSweep * 2;
		if (sweep < 0) {
			sweep = 0;
		}
		if (sweep > 270.0f - arcSweep * 2) {
			sweep = 270.0f - arcSweep * 2;
		}

		RectF rectF = new RectF(arcWidth / 2 + arcPadding, arcWidth / 2 + arcPadding,
				viewWidth - arcWidth / 2 - arcPadding, viewWidth - arcWidth / 2 - arcPadding);
		
		// Shifts the arc's bounds so they centre on centerX and centerY rather than on the middle
		// of the view.
		rectF.offset(centerX - viewWidth / 2, centerY - viewWidth / 2);
		
		paint.reset();
		paint.setColor(color);
		paint.setStrokeWidth(arcWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(rectF, start, sweep, false, paint);
	}

	/**
	 * The pointer image points along +x. It is scaled, rotated about a pivot 5% of its width in
	 * from its left edge and halfway down, then moved so the pivot lands on the centre. The centre
	 * cap is then drawn centred on the same point.
	 */
	private void drawPointer(Canvas canvas, float angle) {
		if (angle < 0) {
			angle = 0;
		} else if (angle > 270) {
			angle = 270;
		}
		angle = -270 + 45 + angle;
		float dx = pointerBitmap.getWidth()*scaleFactor*pointerDx;
		matrix.reset();
		matrix.postScale(scaleFactor, scaleFactor);
		matrix.postRotate(angle, dx, pointerBitmap.getHeight()/2*scaleFactor);
		matrix.postTranslate(centerX-dx, centerY-pointerBitmap.getHeight()/2*scaleFactor);
		canvas.drawBitmap(pointerBitmap, matrix, null);
		matrix.reset();
		matrix.postScale(scaleFactor,scaleFactor);
		matrix.postTranslate(centerX-(centerBitmap.getWidth()*scaleFactor)/2f, centerY - centerBitmap.getHeight()*scaleFactor/2f);
		canvas.drawBitmap(centerBitmap, matrix, null);
	}

	/**
	 * formatFileSize gives text such as 768 KB, which is split on spaces. The first word is drawn
	 * large just below the dial, and each later word gets /s appended and is drawn small on its
	 * own line below.
	 */
	private void drawSpeedText(Canvas canvas) {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0x80000000);
		String speedText = Formatter.formatFileSize(getContext(), getSpeedForSweepAngle());
		String[] strs = speedText.split(" ");
		if (strs != null && strs.length > 0) {
		    for (int i=0; i<strs.length; i++) {
	            String str = strs[i];
	            if (i > 0) {
	                str += "/s";
	                paint.setTextSize(speedTextSizeSmall);
	                float width = paint.measureText(str);
	                Paint.FontMetrics fm = paint.getFontMetrics();
	                float fontHeight = (float) Math.ceil(fm.descent - fm.ascent);

	                canvas.drawText(str, viewWidth / 2 - width / 2f,
	                        (fontHeight + speedUnitGap) * i + viewWidth + speedTextGap, paint);
	            } else {
	                paint.setTextSize(speedTextSizeLarge);
	                float width = paint.measureText(str);
	                canvas.drawText(str, viewWidth / 2 - width / 2f, viewWidth
	                        + speedTextGap, paint);
	            }
	        }
		} else {
		    paint.setTextSize(speedTextSizeLarge);
            float width = paint.measureText(speedText);
            canvas.drawText(speedText, viewWidth / 2 - width / 2f, viewWidth
                    + speedTextGap, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = getWidth();
		viewHeight = getHeight();
		if (viewWidth > 0 && viewHeight > 0) {
			initResources();
			// Applies anti-aliasing and bitmap filtering to everything drawn, which smooths the
			// scaled and rotated bitmaps.
			canvas.setDrawFilter(drawFilter);
			drawAll(canvas);
		}
	}
}
