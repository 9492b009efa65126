/*
 * Draws one of two drawables taken from XML attributes, centred and scaled to 37% of the view
 * width with the drawable's aspect ratio kept. Touch down, and DPAD_CENTER or ENTER key down,
 * switch to the selected drawable; the matching up, or a touch cancel, switches back. invalidate
 * is called only when the image actually changes. The drawing rectangle is computed once, on the
 * first draw with a non-zero size.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velbeno.store.R;

public class ClickImageView extends View {

    private boolean initialized = false;
    /**
     * Fraction of the view width given to the image; the height follows from the drawable's
     * intrinsic size.
     */
    private float ratio = 0.37f;

    private int viewWidth;
    private int viewHeight;

    private Drawable defaultDrawable;
    private Drawable selectedDrawable;
    private Drawable currentDrawable;
    private Rect bounds;

    public ClickImageView(Context context) {
        super(context);
    }

    /**
     * Only the attribute constructors read the two drawables; the one-argument constructor leaves
     * both null.
     */
    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.ClickImageView);
            defaultDrawable = a
                    .getDrawable(R.styleable.ClickImageView_click_src_default);
            selectedDrawable = a
                    .getDrawable(R.styleable.ClickImageView_click_src_selected);
            a.recycle();
        }
    }

    public ClickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.ClickImageView);
            defaultDrawable = a
                    .getDrawable(R.styleable.ClickImageView_click_src_default);
            selectedDrawable = a
                    .getDrawable(R.styleable.ClickImageView_click_src_selected);
            a.recycle();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (currentDrawable != selectedDrawable) {
                    currentDrawable = selectedDrawable;
                    invalidate();
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (currentDrawable != defaultDrawable) {
                    currentDrawable = defaultDrawable;
                    invalidate();
                }
            }
        }
        // The super call still runs, so normal key handling and click dispatch continue after the
        // image swap.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL switch images. Moves keep the current one.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (currentDrawable != selectedDrawable) {
                currentDrawable = selectedDrawable;
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (currentDrawable != defaultDrawable) {
                currentDrawable = defaultDrawable;
                invalidate();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void initBounds() {
        // The initialized flag makes this run once, so later size changes do not move the image;
        // it also resets the current image to the default one.
        if (!initialized) {
            initialized = true;
            viewWidth = getWidth();
            viewHeight = getHeight();
            currentDrawable = defaultDrawable;

            bounds = new Rect();
            int drawableWidth = currentDrawable.getIntrinsicWidth();
            int drawableHeight = currentDrawable.getIntrinsicHeight();

            float imageWidth = ratio * viewWidth;
            // Example: a 300x200 view and a 100x50 drawable give imageWidth 111 and imageHeight
            // 55.5; after the int casts, left is 94, right 205, top 72 and bottom 127.
            float imageHeight = imageWidth * drawableHeight / drawableWidth;

            bounds.left = (viewWidth - (int) imageWidth) / 2;
            bounds.right = bounds.left + (int) imageWidth;
            bounds.top = (viewHeight - (int) imageHeight) / 2;
            bounds.bottom = bounds.top + (int) imageHeight;
        }
    }

    private void drawDrawable(Canvas canvas) {
        // Bounds are applied on each draw because the current drawable may have been switched
        // since the last frame.
        currentDrawable.setBounds(bounds);
        currentDrawable.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() > 0 && getHeight() > 0) {
            initBounds();

            drawDrawable(canvas);
        }
    }
}
