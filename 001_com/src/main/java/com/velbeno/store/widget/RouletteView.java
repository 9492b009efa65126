/*
 * Draws a lottery board: a background image scaled to the view width, 30 border lights that swap
 * yellow and red every second, eight prize images in a ring of cells, and a yellow highlight that
 * runs around that ring. startSpin moves the highlight on a worker thread with delays shaped by
 * the interpolator. Once setLotteryPosition supplies a target, the spin skips ahead to its
 * slow-down and stops on that cell, and then RouletteCallback.onResult is called. The spin, blink
 * and prize-loading threads change shared fields and request redraws with postInvalidate. Layout
 * is computed on the first draw that has a size, and window visibility starts or stops the
 * animations.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import com.velbeno.store.AppResourceIds;

public class RouletteView extends View {
	/**
	 * Receives the target cell index on the spin worker thread, one second after the highlight
	 * stops. It receives -1 if no target was set before the spin ended.
	 */
	public interface RouletteCallback{
		void onResult(int index);
	}
	private Bitmap background;
	private Bitmap yellowLightBitmap;
	private Bitmap redLightBitmap;
	/**
	 * Index into cellRects of the highlighted cell, or -1 for none; the spin thread advances it
	 * modulo 8.
	 */
	private int highlightIndex;
	private Paint highlightPaint;
	private boolean spinning;
	private boolean blinking;
	/**
	 * Alternates between 0 and 1. drawLights paints yellow the lights whose index parity matches
	 * it and red the rest, so the two colours swap each second.
	 */
	private int blinkFrame;
	/**
	 * A blink loop runs only while it is still the thread stored here, so a thread started later
	 * takes over from an older one.
	 */
	private volatile Thread blinkThread;
	private Drawable[] prizeDrawables = new Drawable[8];
	private RectF[] cellRects = new RectF[8];
	/**
	 * Top-left corners of the lights, numbered clockwise from the top-left corner: 10 along the
	 * top, 5 down the right, 10 back along the bottom and 5 up the left.
	 */
	private PointF[] lightPoints = new PointF[30];
	private float scale;
	private int viewWidth;
	private int viewHeight;
	private Matrix matrix;
	private float progress;
	/**
	 * Cell the spin must stop on, or -1 while unknown. setLotteryPosition writes it from the
	 * caller's thread and the spin thread reads it.
	 */
	private transient int targetPosition = -1;
	// Maps spin progress to speed: accelerate, hold, then decelerate
	private Interpolator interpolator = new Interpolator() {
		
		@Override
		public float getInterpolation(float input) {
			// The pieces join at 0.04, 0.1, 0.9 and 0.96, so the value climbs from 0 to 0.304,
			// holds there, then falls back near 0. startSpin turns it into a delay of 300 * (1 -
			// value) ms: about 300 ms at both ends and 208 ms in the middle.
			float result = 1;
			float value;
			if(input<0.04f){
				value = input*0.1f;
			}else if(input<0.1f){
				value = 5*input - 0.196f;
			}else if(input<0.9f){
				value = 0.30400002f;
			}else if(input<0.96f){
				value = -5 * input +4.804f;
			}else{
				value = -0.1f * input + 0.10000019f;
			}
			// A value above 1 is logged and replaced by 1, which gives a delay of 0.
			if(value>1){
				Log.e("RouletteView", "error result > 1 !!");
			}else{
				result = value;
			}
			return result;
		}
	};
	public RouletteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadBitmaps(context);
	}
	private RouletteCallback callback;
	public void setCallback(RouletteCallback callback){
		this.callback = callback;
	}
	public RouletteView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	public RouletteView(Context context) {
		this(context, null);
	}
	private void loadBitmaps(Context context) {
		background = BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableRes.lottery_roulette);
		yellowLightBitmap = BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableRes.lottery_roulette_light_yellow);
		redLightBitmap = BitmapFactory.decodeResource(getResources(), AppResourceIds.DrawableRes.lottery_roulette_light_red);
		highlightIndex = -1;
		highlightPaint = new Paint();
		highlightPaint.setColor(0xfffff711);
		matrix = new Matrix();
	}
	private void updateLayout(){
		viewWidth = getWidth();
		viewHeight = getHeight();
		// The background is scaled uniformly to the view width, and cells and lights are sized
		// from the width too, so the drawing's height follows the artwork rather than getHeight().
		scale = viewWidth * 1f / background.getWidth();
		layoutCells();
		layoutLights();
	}
	/**
	 * If a blink thread is already flagged, this returns at once. Otherwise it starts one that
	 * flips blinkFrame and requests a redraw once a second until blinking is cleared.
	 */
	private void startBlinking() {
		if(blinking){
			return;
		}
		blinking = true;
		blinkThread = new Thread(){
			@Override
			public void run() {
				while(true && blinking && blinkThread == this){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					blinkFrame = (blinkFrame+1)%2;
					postInvalidate();
				}
				// Only the current thread clears the flag, so an older thread that is exiting
				// cannot mark a newer one as stopped.
				if(blinkThread == this){
					blinking = false;
				}
			}
		};
		blinkThread.start();
	}
	/**
	 * Runs the whole spin on one background thread: about 100 progress steps of 0.01 with
	 * interpolated delays, then further steps at the last delay until the highlight reaches
	 * targetPosition. A call made while a spin is running is ignored.
	 */
	public void startSpin(){
		if(spinning){
			return;
		}
		spinning = true;
		targetPosition = -1;
		progress = 0;
		new Thread() {
			public void run() {
				int d = 100;
				while (true && spinning && progress < 1f) {
					// Once a target arrives, progress jumps to 0.8. The spin then ends with 10
					// more constant-speed steps and the slow-down, instead of running its full
					// length.
					if(targetPosition!=-1 && progress < 0.79999995f){
						progress = 0.79999995f;
					}
					progress += 0.01f;
					// Steps of 0.01 in float arithmetic may not land exactly on 1, so progress is
					// clamped to end the loop at the last piece of the curve.
					if(progress >= 1f){
						progress = 1f;
					}
					// Example: at progress 0.5 the interpolator gives 0.304, so d = (int)(300 *
					// 0.696) = 208 ms.
					d = (int) (300 * (1-interpolator.getInterpolation(progress)));
					long delta = d;
					try {
						Thread.sleep(delta);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					highlightIndex = (highlightIndex + 1)%cellRects.length;
					postInvalidate();
				}
				// The loop ended with no target, either because progress reached 1 or because
				// stopSpin was called, so the highlight is cleared.
				if(targetPosition==-1){
					highlightIndex = -1;
					postInvalidate();
				}
				// Steps at the last, slowest delay until the highlight sits on the target. The
				// target is a cell index from 0 to 7, the only values the highlight takes.
				while(highlightIndex != targetPosition && targetPosition!=-1){
					try {
						Thread.sleep(d);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					highlightIndex = (highlightIndex+1)%cellRects.length;
					postInvalidate();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// targetPosition and spinning are reset only after the callback returns, so
				// setLotteryPosition and startSpin are ignored until then.
				callback.onResult(targetPosition);
				targetPosition = -1;
				spinning = false;
			};
		}.start();
	}
	/**
	 * Only the first index given during a spin is kept; later calls are ignored until the target
	 * is reset to -1.
	 */
	public void setLotteryPosition(int index){
		if(targetPosition==-1){
			targetPosition = index;
		}
	}
	/**
	 * Accepts only an array of exactly eight file paths, one per cell in cellRects order. The
	 * files are decoded on a background thread and appear after a redraw.
	 */
	public void setPrizes(final String[] prizeUris){
		if(prizeUris!=null && prizeUris.length == 8){
			new Thread(){
				public void run() {
					for(int i=0; i<8; i++){
						prizeDrawables[i] = new BitmapDrawable(getResources(),BitmapFactory.decodeFile(prizeUris[i]));
					}
					postInvalidate();
				};
			}.start();
		}
	}
	/**
	 * Only clears flags. The spin and blink threads see them at their next check, after their
	 * current sleep, and then end.
	 */
	public void stopSpin(){
		highlightIndex = -1;
		spinning = false;
		blinking = false;
		invalidate();
	}
	/**
	 * Builds the cells as a ring around a 3x3 grid so that index + 1 moves clockwise: 0 to 2
	 * across the top, 3 at right middle, 4 to 6 across the bottom from right to left, and 7 at
	 * left middle. For width 1000, a cell is 292.9 by 169.2 with gaps of 10.1.
	 */
	private void layoutCells() {
		float cellLeft = viewWidth * 0.0505f;
		float cellTop = viewWidth * 0.0517f;
		float cellWidth = viewWidth * 0.2929f;
		float cellHeight = viewWidth * 0.1692f;
		float cellHPadding = viewWidth * 0.0101f;
		float currentLeft = cellLeft;
		float currentRight = cellLeft+cellWidth;
		float currentTop = cellTop;
		float currentBottom = cellTop+cellHeight;
		cellRects[0] = new RectF(currentLeft, currentTop, currentRight, currentBottom);
		
		currentLeft = cellRects[0].right + cellHPadding;
		currentRight = cellRects[0].right + cellWidth+cellHPadding;
		cellRects[1] = new RectF(currentLeft, cellRects[0].top, currentRight, cellRects[0].bottom);
		
		currentLeft = cellRects[1].right + cellHPadding;
		currentRight = cellRects[1].right + cellWidth+cellHPadding;
		cellRects[2] = new RectF(currentLeft, cellRects[0].top, currentRight, cellRects[0].bottom);
		
		currentLeft = cellRects[0].left;
		currentRight = cellRects[0].right;
		currentTop = cellRects[0].top + cellHeight +cellHPadding;
		currentBottom = cellRects[0].top + cellHeight+cellHPadding+cellHeight;
		cellRects[7] = new RectF(currentLeft, currentTop, currentRight, currentBottom);
		
		currentLeft = cellRects[2].left;
		currentRight = cellRects[2].right;
		currentBottom = cellRects[7].bottom;
		currentTop = cellRects[7].top;
		cellRects[3] = new RectF(currentLeft, currentTop, currentRight, currentBottom);
		
		currentLeft = cellRects[0].left;
		currentRight = cellRects[0].right;
		currentTop = cellRects[7].top+ cellHeight + cellHPadding;
		currentBottom = cellRects[7].top + cellHeight+cellHPadding+cellHeight;
		cellRects[6] = new RectF(currentLeft, currentTop, currentRight, currentBottom);
		
		currentLeft = cellRects[1].left;
		currentRight = cellRects[1].right;
		currentBottom = cellRects[6].bottom;
		currentTop = cellRects[6].top;
		cellRects[5] = new RectF(currentLeft, currentTop, currentRight, currentBottom);
		
		currentLeft = cellRects[2].left;
		currentRight = cellRects[2].right;
		currentBottom = cellRects[6].bottom;
		currentTop = cellRects[6].top;
		cellRects[4] = new RectF(currentLeft, currentTop, currentRight, currentBottom);
	}
	/**
	 * Lights sit lightWidth + hSpace = 3.83 light widths apart across and lightHeight + vSpace =
	 * 3.44 light heights apart down. The bottom and left rows reuse the x and y values of the top
	 * and right rows, so the lights form a rectangle.
	 */
	private void layoutLights(){
		float lightWidth = yellowLightBitmap.getWidth() * scale;
		float lightHeight = yellowLightBitmap.getHeight() * scale;
		float hSpace = lightWidth * 2.83f;
		float vSpace = lightHeight * 2.44f;
		float lightLeft = viewWidth*0.01f;
		float lightTop = viewWidth*0.015f;
		lightPoints[0] = new PointF(lightLeft, lightTop);
		lightPoints[1] = new PointF(lightPoints[0].x+hSpace+lightWidth, lightPoints[0].y);
		lightPoints[2] = new PointF(lightPoints[1].x+hSpace+lightWidth, lightPoints[0].y);
		lightPoints[3] = new PointF(lightPoints[2].x+hSpace+lightWidth, lightPoints[0].y);
		lightPoints[4] = new PointF(lightPoints[3].x+hSpace+lightWidth, lightPoints[0].y);
		lightPoints[5] = new PointF(lightPoints[4].x+hSpace+lightWidth, lightPoints[0].y);
		lightPoints[6] = new PointF(lightPoints[5].x+hSpace+lightWidth, lightPoints[0].y);
		lightPoints[7] = new PointF(lightPoints[6].x+hSpace+lightWidth, lightPoints[0].y);
		lightPoints[8] = new PointF(lightPoints[7].x+hSpace+lightWidth, lightPoints[0].y);
		lightPoints[9] = new PointF(lightPoints[8].x+hSpace+lightWidth, lightPoints[0].y);
		lightPoints[10] = new PointF(lightPoints[9].x, lightPoints[9].y+lightHeight+vSpace);
		lightPoints[11] = new PointF(lightPoints[9].x, lightPoints[10].y+lightHeight+vSpace);
		lightPoints[12] = new PointF(lightPoints[9].x, lightPoints[11].y+lightHeight+vSpace);
		lightPoints[13] = new PointF(lightPoints[9].x, lightPoints[12].y+lightHeight+vSpace);
		lightPoints[14] = new PointF(lightPoints[9].x, lightPoints[13].y+lightHeight+vSpace);
		float bottom = lightPoints[14].y+lightHeight+vSpace;
		lightPoints[24] = new PointF(lightPoints[0].x, bottom);
		lightPoints[23] = new PointF(lightPoints[1].x, bottom);
		lightPoints[22] = new PointF(lightPoints[2].x, bottom);
		lightPoints[21] = new PointF(lightPoints[3].x, bottom);
		lightPoints[20] = new PointF(lightPoints[4].x, bottom);
		lightPoints[19] = new PointF(lightPoints[5].x, bottom);
		lightPoints[18] = new PointF(lightPoints[6].x, bottom);
		lightPoints[17] = new PointF(lightPoints[7].x, bottom);
		lightPoints[16] = new PointF(lightPoints[8].x, bottom);
		lightPoints[15] = new PointF(lightPoints[9].x, bottom);
		lightPoints[29] = new PointF(lightPoints[0].x, lightPoints[10].y);
		lightPoints[28] = new PointF(lightPoints[0].x, lightPoints[11].y);
		lightPoints[27] = new PointF(lightPoints[0].x, lightPoints[12].y);
		lightPoints[26] = new PointF(lightPoints[0].x, lightPoints[13].y);
		lightPoints[25] = new PointF(lightPoints[0].x, lightPoints[14].y);
	}
	
	private void drawContent(Canvas canvas){
		drawBackground(canvas);
		drawLights(canvas);
		// The highlight is drawn before the prizes, so a prize image covers its cell's highlight
		// except where the image is transparent.
		drawHighlight(canvas);
		drawPrizes(canvas);
	}
	private void drawLights(Canvas canvas) {
		for(int i=0; i<lightPoints.length; i++){
			matrix.reset();
			matrix.postTranslate(lightPoints[i].x, lightPoints[i].y);
			// preScale acts before the translation, so each light bitmap is scaled first and then
			// placed with its top-left corner at the point.
			matrix.preScale(scale, scale);
			canvas.drawBitmap(i%2 == blinkFrame ? yellowLightBitmap : redLightBitmap, matrix, null);
		}
	}
	private void drawHighlight(Canvas canvas) {
		if(highlightIndex>=0){
			canvas.drawRect(cellRects[highlightIndex], highlightPaint);
		}
	}
	private void drawPrizes(Canvas canvas) {
		for(int i=0; i<prizeDrawables.length; i++){
			if(prizeDrawables[i]!=null){
				// Bounds are set on every draw, so each prize image is stretched to fill its cell.
				prizeDrawables[i].setBounds(Math.round(cellRects[i].left), Math.round(cellRects[i].top), Math.round(cellRects[i].right), Math.round(cellRects[i].bottom));
				prizeDrawables[i].draw(canvas);
			}
		}
	}
	private void drawBackground(Canvas canvas) {
		matrix.reset();
		matrix.postScale(scale, scale);
		canvas.drawBitmap(background, matrix, null);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if(viewWidth > 0 && viewHeight > 0){
			// Layout is computed once, on the first draw with a non-zero size; later size changes
			// do not redo it.
			if(this.viewWidth <= 0 || this.viewHeight<=0){
				updateLayout();
			}
			drawContent(canvas);
		}
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// INVISIBLE neither stops nor starts anything.
		if(visibility == GONE){
			stopSpin();
		}else if(visibility == VISIBLE){
			startBlinking();
		}
		super.onWindowVisibilityChanged(visibility);
	}
}
