/*
 * Draws a round progress indicator: an opaque disc with a faint ring and an inner shadow, topped
 * by a pie-shaped progress sector, a percentage label or line symbols chosen by status 0 to 3.
 * Geometry and paints are built in onLayout. Each onDraw rebuilds the whole picture in an
 * offscreen bitmap, using a DST_OUT paint to punch holes before refilling them with translucent
 * colors, then copies the bitmap to the screen. setProgress and setStatus only update fields and
 * invalidate, so they may be called before layout; nothing is drawn until the view has a nonzero
 * size.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CycleBar extends View {

	// 百分比
	private float progress = 0f;
	// 进度弧角度
	private int sweepAngle = 0;
	// 绘制状态
	private int status = 0;

	// 控件宽度
	private int viewWidth = 0;
	// 控件高度
	private int viewHeight = 0;
	/**
	 * Geometry, paints and the buffer are built once, on the first layout with a nonzero size.
	 * Later size changes do not rebuild them.
	 */
	private boolean firstLayout = true;

	private float centerX;
	private float centerY;
	// 外层半径
	private float radius;
	// 内环半径
	private float ringRadius;
	// 中层半径
	private float innerRadius;
	// 内层半径
	private float innermostRadius;

	private RectF arcRect;

	private RectF bounds;

	private Paint circleFillPaint;
	private Paint progressPaint;
	private Paint textPaint;
	private Paint ringPaint;
	private Paint shadowPaint;
	private Paint centerShadowPaint;
	private Paint linePaint;
	private Paint redLinePaint;
	private Paint clearPaint;

	private Bitmap buffer;

	private Canvas bufferCanvas;

	public CycleBar(Context context) {
		super(context);
	}

	public CycleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void drawProgressArc(Canvas canvas) {
		// The sector starts at -90 degrees (12 o'clock) and sweeps clockwise. Because useCenter is
		// true, it fills a pie wedge instead of stroking an arc.
		canvas.drawArc(arcRect, -90f, sweepAngle, true,
			progressPaint);
	}

	private void drawPercentText(Canvas canvas) {
		if (progress > 0) {
			// Truncates to one decimal of a percent: 0.4567 gives 456, so the label reads 45.6%.
			// Values of 10 and above start further left (7/8 radius instead of 2/3) to fit the
			// extra digit. The baseline sits 7/4 radius below the center, below the disc, so the
			// label shows only where the view is taller than the disc.
			float percentNum = (int) (progress * 1000) / 10.0f;
			float x;
			if (percentNum >= 10) {
				x = centerX - radius * 7 / 8f;
			} else {
				x = centerX - radius * 2 / 3f;
			}
			canvas.drawText(percentNum + "%", x, centerY
				+ radius * 7 / 4f, textPaint);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The buffer and paints exist only after the first nonzero layout sets these sizes, so
		// earlier draws are skipped.
		if (viewWidth > 0 && viewHeight > 0) {
			// The opaque DST_OUT paint erases the whole buffer, so nothing from the previous frame
			// survives.
			bufferCanvas.drawRect(bounds, clearPaint);
			
			bufferCanvas.drawCircle(centerX, centerY, radius, circleFillPaint);

			// Each layer first cuts a hole of its radius and then fills it with a translucent
			// black. The band between radius and ringRadius stays opaque, the ring is faint, and
			// the inner area is darker, without the translucent colors stacking on the disc.
			bufferCanvas.drawCircle(centerX, centerY, ringRadius, clearPaint);
			bufferCanvas.drawCircle(centerX, centerY, ringRadius, ringPaint);

			bufferCanvas.drawCircle(centerX, centerY, innerRadius, clearPaint);
			bufferCanvas.drawCircle(centerX, centerY, innerRadius, shadowPaint);
			
			
			// Status 0 draws the sector and label. Status 1 adds a darker center and two vertical
			// bars. Status 2 draws lines and a dot without the sector. Status 3 draws a red line
			// and dot plus the label.
			switch (status) {
			case 0:
				drawProgressArc(bufferCanvas);
				drawPercentText(bufferCanvas);
				break;
			case 1:
				drawProgressArc(bufferCanvas);

				// Cuts the center again and refills it with the darker centerShadowPaint, so the
				// bars sit on a shaded core over the sector.
				bufferCanvas.drawCircle(centerX, centerY, innermostRadius, clearPaint);
				bufferCanvas.drawCircle(centerX, centerY, innermostRadius, centerShadowPaint);
				
				bufferCanvas.drawLine(centerX - radius * 1 / 8f, centerY
					- radius * 1 / 4f, centerX - radius * 1 / 8f,
					centerY + radius * 1 / 4f, linePaint);
				bufferCanvas.drawLine(centerX + radius * 1 / 8f, centerY
					- radius * 1 / 4f, centerX + radius * 1 / 8f,
					centerY + radius * 1 / 4f, linePaint);
				drawPercentText(bufferCanvas);
				break;
			case 2:
				bufferCanvas.drawLine(centerX, centerY - radius * 3 / 5f, centerX,
					centerY - radius * 1 / 5f, linePaint);
				// Paint defaults to the FILL style, so this is a solid dot of radius / 10; the
				// stroke width only thickens the lines.
				bufferCanvas.drawCircle(centerX, centerY, radius * 1 / 10f, linePaint);
				bufferCanvas.drawLine(centerX + radius * 1 / 8f, centerY
					+ radius * 1 / 8f, centerX + radius * 2 / 5f, centerY
					+ radius * 2 / 5f, linePaint);
				break;
			case 3:
				bufferCanvas.drawLine(centerX, centerY - radius * 2 / 3f,
					centerX, centerY, redLinePaint);
				bufferCanvas
					.drawCircle(centerX, centerY + radius * 1 / 4f, radius
						* 1 / 10f, redLinePaint);
				drawPercentText(bufferCanvas);
				break;
			default:
				break;
			}
			// The buffer reaches the screen after it is rebuilt above, so each frame shows the
			// current state.
			canvas.drawBitmap(buffer, 0, 0, null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (firstLayout && getWidth() > 0 && getHeight() > 0) {
			firstLayout = false;

			// Worked example for width 96: radius 46, ringRadius 41.2, innerRadius 36.4,
			// innermostRadius 31.6, center (48, 48). centerY comes from the width, so the disc
			// sits at the top of a taller view.
			viewWidth = getWidth();
			viewHeight = getHeight();
			bounds = new RectF(0, 0, viewWidth, viewHeight);
			// 外圆半径
			radius = (viewWidth / 2f) * 92 / 96;
			// 内环半径
			ringRadius = radius - viewWidth / 20f;
			// 中间圆点
			centerX = (viewWidth / 2f) + 0;
			centerY = (viewWidth / 2f) + 0;
			// 中层半径
			innerRadius = ringRadius - viewWidth / 20f;
			// 中心圆点半径
			innermostRadius = innerRadius - viewWidth / 20f;
			// 进度条弧度区域
			float arcLeft = centerX - ringRadius + viewWidth / 20f - 1;
			float arcTop = centerY - ringRadius + viewWidth / 20f - 1;
			arcRect = new RectF(arcLeft, arcTop, viewWidth - arcLeft + 1, viewWidth
					- arcTop + 1);

			shadowPaint = new Paint();
			shadowPaint.setAntiAlias(true);
			shadowPaint.setARGB(160, 0, 0, 0);

			linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(viewWidth / 20f);
			linePaint.setARGB(255, 209, 208, 201);

			redLinePaint = new Paint();
			redLinePaint.setAntiAlias(true);
			redLinePaint.setStrokeWidth(viewWidth / 20f);
			redLinePaint.setARGB(255, 255, 0, 0);

			circleFillPaint = new Paint();
			circleFillPaint.setAntiAlias(true);
			circleFillPaint.setARGB(255, 209, 208, 201);

			ringPaint = new Paint();
			ringPaint.setAntiAlias(true);
			ringPaint.setARGB(25, 0, 0, 0);

			progressPaint = new Paint();
			progressPaint.setAntiAlias(true);
			progressPaint.setARGB(175, 16, 202, 108);

			centerShadowPaint = new Paint();
			centerShadowPaint.setAntiAlias(true);
			centerShadowPaint.setARGB(143, 0, 0, 0);
			
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(viewWidth / 3f);
			textPaint.setARGB(102, 255, 255, 255);

			clearPaint = new Paint();
			clearPaint.setAntiAlias(true);
			// An opaque color combined with DST_OUT removes the destination's alpha wherever this
			// paint draws, so it erases rather than paints.
			clearPaint.setColor(0xFF000000);
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			
			// The buffer is fixed to the first nonzero layout size and later size changes keep it.
			buffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas();
            // PaintFlagsDrawFilter clears no flags and sets anti-aliasing and bitmap filtering for
            // every paint drawn into the buffer.
            bufferCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            bufferCanvas.setBitmap(buffer);
            // Starts the buffer fully transparent.
            bufferCanvas.drawARGB(0, 0, 0, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置百分比
	 * 
	 * @param progress
	 *            百分比
	 */
	public void setProgress(float progress) {
		// Any progress update resets status to 0, so setStatus must be called after setProgress to
		// show another state.
		status = 0;
		if (progress >= 1) {
			this.progress = 1;
			// progress is capped at 1, but the sweep uses the raw input, so 1.5 gives 540 degrees;
			// a sweep of 360 or more draws the full disc, and the label reads 100.0%.
			this.sweepAngle = (int) (progress * 360);
		} else if (progress <= 0) {
			this.progress = 0;
			this.sweepAngle = 0;
		} else {
			this.progress = progress;
			this.sweepAngle = (int) (progress * 360);
		}
		invalidate();
	}

	/**
	 * 设置绘制状态
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		// No range check is made; unknown values fall to the default branch and draw only the base
		// rings.
		this.status = status;
		invalidate();
	}

}
