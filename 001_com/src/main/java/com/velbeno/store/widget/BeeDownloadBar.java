/*
 * Draws a download bar with three layers: a translucent track near the bottom edge, a blue fill
 * sized by a 0..1 progress value, and for some status codes a dark rounded mask and a centred
 * icon. Heights come from XML attributes or the setters. Paints, rectangles and bitmaps are built
 * once, on the first draw that sees a non-zero size. Each draw paints progress first, then the
 * mask, then the icon, so the mask dims the bar but not the icon.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velbeno.store.AppResourceIds;

public class BeeDownloadBar extends View {

	private Paint trackPaint;
	private Rect trackRect;

	private Paint progressPaint;
	private RectF progressRect;

	private Paint maskPaint;
	private RectF fullRect;

	private Matrix matrix;
	private Bitmap stopBitmap;
	private Bitmap errorBitmap;
	private Bitmap waitBitmap;

	/**
	 * Ratio of screen width to a 1920-pixel reference, used to scale the status icons; on a
	 * 1280-pixel-wide screen it is about 0.667.
	 */
	private float scale;

	private int bottomHeight;
	private int progressHeight;

	private int cornerRadius;

	private int status = 0;
	private float progress = 0;

	private int horizontalMargin = 0;

	private int viewWidth = 0;
	private int viewHeight = 0;

	private boolean initialized = false;

	public BeeDownloadBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	public BeeDownloadBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BeeDownloadBar(Context context) {
		this(context, null);
	}

	public void setStatus(int status) {
		if (this.status != status) {
			this.status = status;
			invalidate();
		}
	}

	/**
	 * Clamps to 0..1 before comparing, so 1.3 is stored as 1 and -0.2 as 0, and a redraw is
	 * requested only when the clamped value differs.
	 */
	public void setProgress(float progress) {
		progress = progress < 0 ? 0f : progress;
		progress = progress > 1f ? 1f : progress;

		if (this.progress != progress) {

			this.progress = progress;
			invalidate();
		}
	}

	/**
	 * Read only when the first sized draw builds the track and fill rectangles, so it must be set
	 * before that draw to have an effect.
	 */
	public void setBottomHeight(int bottomHeight) {
		this.bottomHeight = bottomHeight;
	}

	public void setProgressHeight(int progressHeight) {
		this.progressHeight = progressHeight;
	}

	/**
	 * Each height defaults to 0 when its attribute is absent; with no attribute set at all, both
	 * keep their field defaults.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {

		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(attrs,
					AppResourceIds.StyleableRes.bee_download_bar_style);

			bottomHeight = typedArray.getDimensionPixelSize(
					AppResourceIds.StyleableRes.bee_download_bar_style_bottomHeight,
					0);

			progressHeight = typedArray.getDimensionPixelSize(
					AppResourceIds.StyleableRes.bee_download_bar_style_progressHeight,
					0);

			typedArray.recycle();
		}
	}

	private void ensureInitialized() {
		if (initialized) {
			return;
		}
		initialized = true;

		matrix = new Matrix();

		scale = getResources().getDisplayMetrics().widthPixels / 1920f;

		// 遮罩画笔
		maskPaint = new Paint();
		maskPaint.setARGB(170, 0, 0, 0);
		maskPaint.setAntiAlias(true);
		fullRect = new RectF(0, 0, viewWidth, viewHeight);

		cornerRadius = getResources().getDimensionPixelSize(
				AppResourceIds.DimenRes.radius);

		// 进度尺子背景画笔
		trackPaint = new Paint();
		trackPaint.setARGB(51, 0, 0, 0);
		// The track spans the width inside horizontalMargin and ends bottomHeight above the bottom
		// edge; e.g. a 60-high view with bottomHeight 10 and progressHeight 4 gives top 46 and
		// bottom 50.
		trackRect = new Rect(horizontalMargin, viewHeight - bottomHeight
				- progressHeight, viewWidth - horizontalMargin, viewHeight
				- bottomHeight);

		// 进度画笔
		progressPaint = new Paint();
		progressPaint.setARGB(255, 0, 152, 255);
		progressPaint.setAntiAlias(true);
		progressRect = new RectF(horizontalMargin, viewHeight - bottomHeight
				- progressHeight, 0, viewHeight - bottomHeight);

		stopBitmap = BitmapFactory.decodeResource(getResources(),
				AppResourceIds.DrawableRes.download_status_stop);
		errorBitmap = BitmapFactory.decodeResource(getResources(),
				AppResourceIds.DrawableRes.download_status_error);
		waitBitmap = BitmapFactory.decodeResource(getResources(),
				AppResourceIds.DrawableRes.download_status_wait);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		// Skips drawing until layout has given a size, so initialization does not build zero-sized
		// rectangles.
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		ensureInitialized();
		drawProgress(canvas);
		drawOverlay(canvas);
		drawStatusIcon(canvas);
	}

	// status 2 = stopped, 3 = error, 4 = waiting
	private void drawOverlay(Canvas canvas) {
		switch (status) {
		case 2:
		case 3:
		case 4:
			canvas.drawRoundRect(fullRect, cornerRadius, cornerRadius,
					maskPaint);
			break;
		default:
			break;
		}
	}

	private void drawStatusIcon(Canvas canvas) {
		Bitmap bitmap = null;
		switch (status) {
		case 2:
			bitmap = stopBitmap;
			break;
		case 3:
			bitmap = errorBitmap;
			break;
		case 4:
			bitmap = waitBitmap;
			break;
		default:
			break;
		}
		if (bitmap != null) {

			// preScale makes the scale apply to the bitmap before the translation, so the position
			// is in screen pixels; e.g. a 100-px icon at scale 0.5 in a 300x120 view with
			// bottomHeight 20 is drawn 50 px wide at left 125, top 25.
			matrix.reset();
			float bitmapWidthPx = bitmap.getWidth() * scale;
			float bitmapHeightPx = bitmap.getHeight() * scale;

			float bitmapPosLeft = (viewWidth - bitmapWidthPx) / 2f;
			float bitmapPosTop = (viewHeight - bottomHeight - bitmapHeightPx) / 2;

			matrix.postTranslate(bitmapPosLeft, bitmapPosTop);

			matrix.preScale(scale, scale);

			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	private void drawProgress(Canvas canvas) {

		// 进度尺画尺
		canvas.drawRect(trackRect, trackPaint);

		final int progressWidth = this.viewWidth - horizontalMargin * 2;
		// 进度条画笔
		float progressPx = 0;
		if (progress >= 1f) {
			progressPx = progressWidth;
			progressRect.right = progressPx;
			canvas.drawRect(progressRect, progressPaint);
		} else {
			progressPx = progress * progressWidth;
			progressRect.right = progressPx;
			// Half the bar height gives fully rounded ends; a 4-px bar uses radius 2.
			float radius = (progressRect.bottom - progressRect.top) / 2f;

			canvas.drawRoundRect(progressRect, radius, radius, progressPaint);

			// Once the fill is wider than the radius, a square rectangle from the left edge to the
			// radius is painted over it, so only the right end stays rounded; shorter fills stay a
			// rounded pill.
			if (progressRect.right > radius) {
				progressRect.right = radius;
				canvas.drawRect(progressRect, progressPaint);
			}
		}

	}

}
