/*
 * Draws a rounded background filling the view and, over it, a rounded fill whose width is the view
 * width times progress, both with one corner radius from resources. Paints and rectangles are
 * rebuilt on every draw, so colours and progress are read fresh each frame.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velbeno.store.AppResourceIds;

public class BeeDownloadRadiuBar extends View {

	private Paint bgPaint;
	private RectF bgRect;
	private int bgColor;

	private Paint progressPaint;
	private RectF progressRect;
	private int progressColor;

	private float progress;

	private int cornerRadius;

	private int viewWidth;
	private int viewHeight;

	public BeeDownloadRadiuBar(Context context) {
		this(context, null);
	}

	public BeeDownloadRadiuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		
		// Runs before the size check, so the fill rectangle reflects the latest progress; e.g.
		// progress 0.5 in a 200-px view gives a fill 100 px wide.
		initPaints();
		
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		drawBackground(canvas);
		drawProgress(canvas);

	}
	
	private void initPaints() {
		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		bgPaint.setAntiAlias(true);
		bgRect = new RectF(0, 0, viewWidth, viewHeight);

		progressPaint = new Paint();
		progressPaint.setColor(progressColor);
		progressPaint.setAntiAlias(true);
		progressRect = new RectF(0, 0, viewWidth * progress, viewHeight);
		
		cornerRadius = this.getResources().getDimensionPixelSize(
				AppResourceIds.DimenRes.app_history_prograss_radius);
	}
	
	private void drawBackground(Canvas canvas) {
		canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, bgPaint);
	}
	
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}
	
	private void drawProgress(Canvas canvas) {
		
		canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius,
				progressPaint);

	}
	
	/**
	 * Requests no redraw; the colour shows at the next draw, such as one triggered by setProgress.
	 */
	public void setBgColor(int color) {
		this.bgColor = color;
	}
	
	public void setProgressColor(int color) {
		this.progressColor = color;
	}

}
