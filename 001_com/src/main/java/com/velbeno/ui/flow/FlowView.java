/*
 * Draws a nine-patch focus frame that glides from one target rectangle to the next. Callers pass a
 * view or window coordinates to flowTo, which converts them into this view's parent space, applies
 * scale, offsets and bounds checks, then plans a number of frames with per-edge deltas that grow
 * along a sine curve. A background thread calls postInvalidate every 4 ms while animating; each
 * onDraw applies one delta and clears animating when the plan runs out. State shared between
 * callers, drawing and offsets is guarded by lock.
 */
package com.velbeno.ui.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.ui.R;

public class FlowView extends View implements Runnable {
    /** On touch devices the frame is not drawn. */
    private static boolean touchMode = false;
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    /**
     * Frames in a full plan: 6, or 3 for short moves; also the base for speeding up and reversing.
     */
    private int segments = 6;// 动画分几段进行
    protected NinePatch ninePatch = null;
    private volatile boolean animating = false;
    protected boolean canDraw = false;
    /**
     * When false the next flowTo jumps in a single frame and then sets it back to true.
     */
    private boolean followOffset = true;
    // 为true时焦点框可以超出窗口，默认为false，即超出窗口时不绘制
    private boolean canOutWindow = false;
    /**
     * Frames left in the current plan; onDraw decrements it, and 0 or less means the last move has
     * finished.
     */
    protected int step = 0;
    protected final Object lock = new Object();
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Per-frame edge deltas of the current plan, of length step; their first entries also tell
     * flowTo which way the last plan moved.
     */
    private float[] yDeltas = new float[segments];
    private float[] xDeltas = new float[segments];
    private float[] rightDeltas = new float[segments];
    private float[] bottomDeltas = new float[segments];
    /**
     * Current frame edges in parent coordinates; all zero means nothing has been shown yet.
     */
    protected float curLeft = 0;
    protected float curTop = 0;
    protected float curRight = 0;
    protected float curBottom = 0;
    /**
     * Frames cut from the plan for each retarget that arrives mid-move.
     */
    private int accel = 0;
    private Rect drawRect = new Rect();
    private Bitmap currentBitmap;
    private int anchorIndex;
    private int anchorTop;
    private int anchorWidth;
    private int anchorHeight;
    private float anchorScale;
    private SparseArray<Bitmap> bitmapCache;
    protected int screenWidth;
    protected int screenHeight;
    protected int insetLeft;
    protected int insetTop;
    protected int insetRight;
    protected int insetBottom;

    // 使用difference进行差值制造动画
    public FlowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.flow_view_style);
        // Attribute 0 is the frame drawable and must carry nine-patch chunk data for the NinePatch
        // built from it; attributes 1–4 are edge insets in dp.
        int bg = ta.getResourceId(0, 0);
        currentBitmap = BitmapFactory.decodeResource(getResources(), bg);
        ninePatch = new NinePatch(currentBitmap, currentBitmap.getNinePatchChunk(), null);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Height is taken as 9/16 of the width, e.g. 1080 for 1920, not the display's own height.
        screenHeight = (int) (screenWidth * 0.5625f);
        insetLeft = ta.getInt(1, 0);
        insetTop = ta.getInt(3, 0);
        insetRight = ta.getInt(2, 0);
        insetBottom = ta.getInt(4, 0);
        ta.recycle();
        // Converts insets to pixels with an extra half before rounding, e.g. 4 at density 1.5
        // gives round(6.5) = 7.
        insetLeft = Math.round(insetLeft * dm.density + 0.5f);
        insetTop = Math.round(insetTop * dm.density + 0.5f);
        insetRight = Math.round(insetRight * dm.density + 0.5f);
        insetBottom = Math.round(insetBottom * dm.density + 0.5f);
    }

    private void resetState() {
        synchronized (lock) {
            offsetX = 0;
            offsetY = 0;
            // Clears offsets and padding and arms a one-frame jump for the next move.
            followOffset = false;
            paddingLeft = 0;
            paddingRight = 0;
            paddingTop = 0;
            paddingBottom = 0;
        }
    }

    public final void resetAnchor() {
        synchronized (lock) {
            anchorIndex = anchorTop = anchorHeight = anchorWidth = 0;
            anchorScale = 0.0f;
        }
    }

    public final void setAnchorIndex(final int index) {
        synchronized (lock) {
            anchorIndex = index;
        }
    }

    public void setBitmapResId(final int resId) {
        // An unknown id or no preloaded cache leaves the current frame unchanged.
        if (null != bitmapCache && null != bitmapCache.get(resId)) {
            currentBitmap = bitmapCache.get(resId);
            ninePatch = new NinePatch(currentBitmap, currentBitmap.getNinePatchChunk(), null);
        }
    }

    public void setCanOutWindow(final boolean can) {
        canOutWindow = can;
    }

    public final void flowTo(final int globalX, final int globalY, final int width, final int height, final float scale) {
        // A non-positive size cancels offsets and padding instead of moving.
        if (width <= 0 || height <= 0) {
            resetState();
            Log.e("FlowView", "width or height is 0");
            return;
        }
        int[] location = new int[2];
        ((ViewGroup) getParent()).getLocationInWindow(location);
        // Window coordinates minus the parent's window position give coordinates in the parent,
        // where this view draws.
        int rootX = location[0];
        int rootY = location[1];
        // 这里毕竟是在drawable那边设置好的九宫格大小，只是那边可以随着view的大小自适应，我们这边
        // 用的是缩放，这里还是每次的缩放大小，
        float scaleDeltaX = (scale - 1) / 2 * width;
        // Scaling grows the rectangle equally on both sides: width 200 at scale 1.1 moves left by
        // 10 and makes the frame 220 wide.
        float scaleDeltaY = (scale - 1) / 2 * height;
        float left = globalX - rootX - scaleDeltaX;
        float top = globalY - rootY - scaleDeltaY;
        float right = left + width * scale;
        float bottom = top + height * scale;
        synchronized (lock) {
            // Offsets are consumed once and zeroed, so they shift only this move.
            if (Math.abs(offsetX) > 0) {
                left -= offsetX;
                right -= offsetX;
                offsetX = 0;
            }
            if (Math.abs(offsetY) > 0) {
                top -= offsetY;
                bottom -= offsetY;
                offsetY = 0;
            }
            // 去除超出屏幕四周情形
            if (!canOutWindow && (right < 0 || top > screenHeight || left > screenWidth || bottom < 0)) {
                // A target wholly outside the 16:9 screen area is dropped unless canOutWindow is
                // set.
                resetState();
                Log.e("FlowView", "out of window");
                return;
            }
            // A jump takes one frame, and so does the very first move, from all-zero edges.
            if (!followOffset) {
                step = 1;
                followOffset = true;
            } else if (0 == curLeft && 0 == curRight && 0 == curTop && 0 == curBottom) {
                step = 1;
            } else if (step <= 0) {
                // A centre distance below 0.117 × screen width, about 225 px at 1920, uses 3
                // frames instead of 6.
                double firstCenterXtoLastCenterX = Math.sqrt(Math.pow((left + width * scale / 2 - (curLeft + (curRight - curLeft) / 2)), 2) + Math.pow((top + height * scale / 2 - (curTop + (curBottom - curTop) / 2)), 2));
                if (firstCenterXtoLastCenterX < 0.117f * screenWidth) {
                    // 中心点距离较近时减少动画段数
                    segments = 3;
                } else {
                    segments = 6;
                }
                step = segments;
                accel = 0;
            } else {
                float leftDiff = left - curLeft;
                float topDiff = top - curTop;
                float rightDiff = right - curRight;
                float bottomDiff = bottom - curBottom;
                // Every edge now heads opposite to its first planned move, so going back takes as
                // many frames as were already played, or a full plan if none were played yet.
                if (leftDiff * xDeltas[0] < 0 && topDiff * yDeltas[0] < 0 && rightDiff * rightDeltas[0] < 0 && bottomDiff * bottomDeltas[0] < 0) {
                    // E.g. with 6 segments and 2 frames left, the way back takes 4 frames.
                    step = step < segments ? segments - step : segments;
                    accel = 0;
                } else {
                    // A retarget not in the opposite direction shortens the plan by 2 more frames
                    // each time, capped at segments × 3 / 5: with 6 segments the plan goes 4 then
                    // 3 frames.
                    accel += 2;
                    if (accel > segments * 3 / 5) {
                        accel = segments * 3 / 5;
                    }
                    step = segments - accel;
                }
            }
            // Arrays are replaced with length step so onDraw's index length − step − 1 runs 0, 1,
            // … as step counts down.
            yDeltas = new float[step];
            xDeltas = new float[step];
            rightDeltas = new float[step];
            bottomDeltas = new float[step];
            // Sums sin(π / (2·step) · k) for k = 1..step so the deltas add up to the full
            // distance: with 3 steps the sum is 0.5 + 0.866 + 1 = 2.366, and a 100 px move gives
            // 21.1, 36.6 and 42.3 px.
            double height1 = 0;
            for (int i = 0; i < step; i++) {
                height1 += Math.sin(Math.PI / (step * 2) * (i + 1));
            }
            double d = (left - curLeft) / height1;
            double d1 = (top - curTop) / height1;
            double d2 = (right - curRight) / height1;
            double d3 = (bottom - curBottom) / height1;
            for (int i = 0; i < step; i++) {
                double sin = Math.sin(Math.PI / (step * 2) * (i + 1));
                xDeltas[i] = (float) (sin * d);
                yDeltas[i] = (float) (sin * d1);
                rightDeltas[i] = (float) (sin * d2);
                bottomDeltas[i] = (float) (sin * d3);
            }
            // Only one animation thread runs; a retarget during a move just swaps the plan it
            // draws.
            if (!animating) {
                animating = true;
                new Thread(this).start();
            }
        }
    }

    /**
     * Records the anchor's window top, its size and a fixed 1.1 scale; its x position is not read
     * here.
     */
    public final void captureAnchor(final View anchor) {
        int height = anchor.getHeight();
        int width = anchor.getWidth();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int y = location[1];
        synchronized (lock) {
            anchorTop = y;
            anchorWidth = width;
            anchorHeight = height;
            anchorScale = 1.1f;
        }
    }

    public final void flowAtAnchor() {
        // The anchor is cleared after moving, so a second call without a new capture passes zero
        // size and flowTo rejects it.
        flowTo(anchorIndex, anchorTop, anchorWidth, anchorHeight, anchorScale);
        resetAnchor();
    }

    public final void flowToView(final View anchor, final float scale) {
        int height = anchor.getHeight();
        int width = anchor.getWidth();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // 按视图当前的缩放修正左上角位置
        int pointX = (int) (x + ((anchor.getScaleX() - 1) / 2 * width));
        // Adds (scale − 1) / 2 × size to the window position, e.g. scaleX 1.1 on a 200 px wide
        // view adds 10 px, here for y as above for x.
        int pointY = (int) (y + ((anchor.getScaleY() - 1) / 2 * height));
        flowTo(pointX, pointY, width, height, scale);
    }

    public final void flowToViewWithOffset(final View anchor, final float scale, final int oX, final int oY, final boolean followOffset) {
        if (anchor == null) {
            Log.e("FlowView", "view is null");
            return;
        }
        setOffset(oX, oY, followOffset);
        flowToView(anchor, scale);
    }

    public void setFlowPadding(final int left, final int top, final int right, final int bottom) {
        synchronized (lock) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
        }
    }

    public void setOffset(final int oX, final int oY) {
        setOffset(oX, oY, true);
    }

    public void setOffset(final int oX, final int oY, final boolean followOffset) {
        synchronized (lock) {
            offsetX = oX;
            offsetY = oY;
            // followOffset false makes the next flowTo jump rather than glide.
            this.followOffset = followOffset;
        }
    }

    /**
     * Static, so it switches drawing off or on for every FlowView at once.
     */
    public static void setTouchMode(final boolean enabled) {
        touchMode = enabled;
    }

    public void moveTo(final View anchor, final float scale) {
        flowToView(anchor, scale);
    }

    public void moveTo(final View anchor, final float scale, final int oX, final int oY, final boolean smooth) {
        flowToViewWithOffset(anchor, scale, oX, oY, smooth);
    }

    /** Selects a frame bitmap preloaded by setBitmapResIds for the next moves. */
    public void setNextShape(final int shapeKey) {
        setBitmapResId(shapeKey);
    }

    /** false makes the next move jump in one frame. */
    public void setSmooth(final boolean smooth) {
        setOffset(0, 0, smooth);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Touch mode draws nothing, not even the last frame.
        if (touchMode) {
            return;
        }
        synchronized (lock) {
            if (!animating) {
                // Idle: redraws the last frame rectangle, which is empty before any move.
                ninePatch.draw(canvas, drawRect);
            } else {
                // Each drawn frame uses one delta; the post-decrement makes the first frame read
                // index 0.
                if (step-- > 0) {
                    curLeft += xDeltas[(xDeltas.length - step - 1) < 0 ? 0 : (xDeltas.length - step - 1)];
                    curTop += yDeltas[(yDeltas.length - step - 1) < 0 ? 0 : (yDeltas.length - step - 1)];
                    curRight += rightDeltas[(rightDeltas.length - step - 1) < 0 ? 0 : (rightDeltas.length - step - 1)];
                    curBottom += bottomDeltas[(bottomDeltas.length - step - 1) < 0 ? 0 : (bottomDeltas.length
                            - step - 1)];
                }
                // Skips a collapsed rectangle; the +1 and insets widen the frame around the
                // target, and padding narrows it.
                if (curLeft != curRight && curTop != curBottom) {
                    drawRect.set(((int) curLeft - insetLeft + paddingLeft) + 1, ((int) curTop - insetTop + paddingTop) + 1, ((int) curRight + insetRight - paddingRight),
                            ((int) curBottom + insetBottom - paddingBottom));
                    ninePatch.draw(canvas, drawRect);
                }
                // Padding lasts for one move and is cleared when its last frame is drawn; clearing
                // animating also ends run's loop.
                if (step <= 0) {
                    animating = false;
                    paddingLeft = 0;
                    paddingRight = 0;
                    paddingTop = 0;
                    paddingBottom = 0;
                }
            }
        }
    }

    @Override
    public void run() {
        // Only requests redraws; the motion advances per onDraw call, not per 4 ms.
        while (animating) {
            postInvalidate();
            try {
                Thread.sleep(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void setBitmapResIds(final int... resIds) {
        // Replaces any earlier cache; setBitmapResId finds only ids loaded here.
        bitmapCache = new SparseArray<Bitmap>();
        for (int i : resIds) {
            bitmapCache.put(i, BitmapFactory.decodeResource(getResources(), i));
        }
    }
}
