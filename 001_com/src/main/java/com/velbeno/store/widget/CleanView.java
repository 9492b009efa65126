/*
 * Draws an animated cleaning screen: two translucent concentric circles centred horizontally, plus
 * at most one overlay chosen by state. The overlays are a rotating scanner with a title, a
 * headline with a detail line, a swinging clean image with progress text, or a rocket with a
 * joined message. startScanning, showSummary, startSweeping and showRocket only set state and
 * text, and the next frame picks them up. Bitmaps, paint, font and sizes load on the first draw
 * with a non-zero size. That first draw also starts a background thread that calls postInvalidate
 * about every 10 ms while animating is true.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.velbeno.store.R;

public class CleanView extends View {
    private int circleSize;
    
    /**
     * Screen width divided by 1920, applied to every size below and to the bitmaps; on a
     * 1280-pixel-wide display it is about 0.667.
     */
    private float scale;
    private float titleOffsetY;
    private float outerRadius;
    private float innerRadius;
    private float cleanY;
    private float rocketY;
    
    private float smallTextSize;
    private float largeTextSize;
    
    private Paint paint;
    private int viewHeight;
    private int offsetX;

    private Typeface typeface;
    
    private boolean animating = false;
    /**
     * 0 draws only the circles; 1 to 4 select the scanning, summary, sweeping and rocket overlays,
     * and each draw method tests for its own value, so at most one overlay is drawn per frame.
     */
    private int state = 0;
    /**
     * Scanner angle in degrees, advanced by 2 on every scanning frame and never reset.
     */
    private float rotation;
    private Matrix matrix;

    private String title;
    private Bitmap scannerBitmap;
    private Bitmap cleanBitmap;
    private Bitmap rocketBitmap;
    
    private String headline;

    private int shadowRadius = 15;
    private int shadowX = 1;
    private int shadowY = 5;

    private float angleStep = 1;
    private float sweepAngle = 30;
    private int swingAngle;

    private String detailText;
    private String progressText;
    private String suffix;
    private String prefixText;
    
    public void startScanning() {
        state = 1;
    }
    
    /**
     * The detail argument is inserted into the clean_text5 format string once here rather than on
     * every frame.
     */
    public void showSummary(String headline, String detail) {
        this.headline = headline;
        detailText = getResources().getString(R.string.clean_text5, detail);
        state = 2;
    }
    
    public void startSweeping() {
        state = 3;
    }
    
    /**
     * drawRocket draws prefixText followed by suffix, so the second argument appears first on
     * screen; setting prefixText before the first draw also keeps initResources from replacing it
     * with clean_text3.
     */
    public void showRocket(String prefix, String suffix) {
        this.suffix = prefix;
        this.prefixText = suffix;
        state = 4;
    }
    
    
    public CleanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }

    public CleanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanView(Context context) {
        this(context, null, 0);
    }
    
    /**
     * The body runs only while paint is still null, so resources load once and later draws pass
     * straight through.
     */
    private void initResources() {
        if (paint == null) {
            paint = new Paint();
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            matrix = new Matrix();
            typeface = Typeface.createFromAsset(getResources().getAssets(), "font2.ttf");
            scannerBitmap = BitmapFactory
                    .decodeResource(getResources(), R.drawable.clean_scanner_bg);
            
            cleanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clean);
            rocketBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rocket);
            
            title = getResources().getString(R.string.clean_text1);
            progressText = getResources().getString(R.string.clean_text2);
            // prefixText may already hold a value from showRocket, so the default is used only
            // when it is null or empty.
            if (TextUtils.isEmpty(prefixText)) {
                prefixText = getResources().getString(R.string.clean_text3);
            }
            
            scale = getResources().getDisplayMetrics().widthPixels / 1920f;
            
            titleOffsetY = Math.round(50 * scale);
            // 400 / 2 is integer arithmetic, so the outer radius is 200 * scale rounded: with
            // scale 0.667 that gives 133 px, and the inner radius 179 * 0.667 rounds to 119.
            outerRadius = Math.round(400 / 2 * scale);
            innerRadius = Math.round(358 / 2 * scale);
            cleanY = Math.round(100 * scale);
            rocketY = Math.round(100 * scale);
            smallTextSize = Math.round(39 * scale);
            largeTextSize = Math.round(60 * scale);
            
            startAnimation();
        }
    }
    
    private void startAnimation() {
        // The flag both blocks a second thread from starting and is the loop condition; clearing
        // it in onWindowVisibilityChanged lets the thread finish after its current sleep.
        if (!animating) {
            animating = true;
            new Thread() {
                public void run() {
                    while (animating) {
                        // postInvalidate may be called from this non-UI thread; each call queues
                        // an onDraw, so frames come about every 10 ms plus draw time.
                        postInvalidate();
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    CleanView.this.animating = false;
                }
            }.start();
        }
    }
    
    private void drawFrame(Canvas canvas) {
        // Circles are drawn first so every overlay paints on top of them.
        drawCircles(canvas);

        drawScanning(canvas);
        drawSummary(canvas);
        drawSweeping(canvas);
        drawRocket(canvas);
    }

    private void drawCircles(Canvas canvas) {
        // The shared paint is reset before each use so shadow, typeface and text size set by
        // earlier draws do not carry over.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setARGB(0x26, 0xff, 0xff, 0xff);
        canvas.drawCircle(circleSize / 2 + offsetX, circleSize / 2, outerRadius, paint);
        
        paint.reset();
        paint.setAntiAlias(true);
        paint.setARGB(0x26, 0xff, 0xff, 0xff);
        canvas.drawCircle(circleSize / 2 + offsetX, circleSize / 2, innerRadius, paint);
    }

    private void drawScanning(Canvas canvas) {
        if (state == 1) {
            rotation += 2;
            matrix.reset();
            // Order matters: scale first, then rotate about the centre of the scaled bitmap, then
            // translate so that centre lands on the circle centre; centerX and centerY hold the
            // full scaled width and height and are halved where used.
            matrix.postScale(scale, scale);
            float centerX = scannerBitmap.getWidth() * scale;
            float centerY = scannerBitmap.getHeight() * scale;

            matrix.postRotate(rotation, centerX / 2, centerY / 2);
            matrix.postTranslate(circleSize / 2 + offsetX - centerX / 2, circleSize / 2 - centerY
                    / 2);
            canvas.drawBitmap(scannerBitmap, matrix, null);

            paint.reset();
            paint.setAntiAlias(true);
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            // Integer.MIN_VALUE as a colour is 0x80000000, a half-transparent black shadow.
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, Integer.MIN_VALUE);
            paint.setTextSize(smallTextSize);
            float width = paint.measureText(title);
            // The baseline sits titleOffsetY below the bottom of the circle, and subtracting half
            // the measured width centres the text on the circle.
            canvas.drawText(title, offsetX + circleSize / 2 - width / 2, circleSize + titleOffsetY, paint);
        }
    }
    
    private void drawSummary(Canvas canvas) {
        if (state == 2) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, Integer.MIN_VALUE);
            paint.setTextSize(largeTextSize);
            paint.setTypeface(typeface);
            float width = paint.measureText(headline);
            // The headline baseline is the vertical centre of the circle and uses the asset font;
            // the reset that follows drops that font for the detail line.
            canvas.drawText(headline, offsetX + circleSize / 2 - width / 2, circleSize / 2, paint);
            
            paint.reset();
            paint.setAntiAlias(true);
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, Integer.MIN_VALUE);
            paint.setTextSize(smallTextSize);
            width = paint.measureText(detailText);
            canvas.drawText(detailText, offsetX + circleSize / 2 - width / 2, circleSize
                    + titleOffsetY, paint);
        }
    }
    
    private void drawSweeping(Canvas canvas) {
        if (state == 3) {
            paint.reset();
            paint.setAntiAlias(true);
            matrix.reset();
            matrix.postScale(scale, scale);
            float width = cleanBitmap.getWidth() * scale;
            matrix.postTranslate(circleSize / 2 + offsetX - width / 2, cleanY);

            // The direction flips only after swingAngle passes 30 either way, and swingAngle is an
            // int, so it rises from 0 to 31, falls to -31 and rises again, one degree per frame.
            if (swingAngle > sweepAngle || swingAngle < -sweepAngle) {
                angleStep = -angleStep;
            }
            swingAngle += angleStep;
            // Rotation is applied after translation, about the point (circle centre x, cleanY),
            // which is the image's top centre, so the image pivots from its top edge.
            matrix.postRotate(swingAngle, circleSize / 2 + offsetX, cleanY);
            canvas.drawBitmap(cleanBitmap, matrix, paint);

            paint.reset();
            paint.setAntiAlias(true);
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, Integer.MIN_VALUE);
            paint.setTextSize(smallTextSize);
            width = paint.measureText(progressText);
            canvas.drawText(progressText, offsetX + circleSize / 2 - width / 2, circleSize + titleOffsetY, paint);
        }
    }
    
    private void drawRocket(Canvas canvas) {
        if (state == 4) {
            paint.reset();
            paint.setAntiAlias(true);
            matrix.reset();
            matrix.postScale(scale, scale);
            float width = rocketBitmap.getWidth() * scale;
            matrix.postTranslate(circleSize / 2 + offsetX - width / 2, rocketY);
            canvas.drawBitmap(rocketBitmap, matrix, paint);

            paint.reset();
            paint.setAntiAlias(true);
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, Integer.MIN_VALUE);
            paint.setTextSize(smallTextSize);
            String text = prefixText + suffix;
            width = paint.measureText(text);
            canvas.drawText(text, circleSize / 2 + offsetX - width / 2, circleSize + titleOffsetY, paint);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // circleSize is read on every draw, and offsetX centres that square horizontally: a
        // 1000-px-wide view with a 460-px circle gives offsetX 270.
        circleSize = getResources().getDimensionPixelSize(R.dimen.size_460);
        viewHeight = getHeight();
        
        // Nothing loads or draws until the view has a non-zero size.
        if (getWidth() > 0 && getHeight() > 0) {
            offsetX = (getWidth() - circleSize) / 2;
            initResources();
            drawFrame(canvas);
        }
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Clearing animating ends the redraw loop. Only GONE stops it, and becoming VISIBLE
        // again restarts it once initResources has run.
        if (visibility == View.GONE && animating) {
            animating = false;
        } else if (visibility == View.VISIBLE && paint != null) {
            startAnimation();
        }
        super.onWindowVisibilityChanged(visibility);
    }
}
