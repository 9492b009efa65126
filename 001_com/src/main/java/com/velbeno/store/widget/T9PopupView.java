/*
 * Shows a popup of up to five letter keys arranged in a cross (center, left, top, right and an
 * optional bottom) on a three-by-three grid. The cell size and gaps come from XML attributes.
 * setLetter assigns one character per key and focuses the center, and D-pad keys move focus to the
 * key in that direction. A key that gains focus or is clicked scales up with an animation. When
 * that animation ends, the letter in pendingLetter is passed to the LetterSelectListener. So
 * focusing a side key selects its letter, while the center letter is selected only by a click.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.StyleableRes;

public class T9PopupView extends ViewGroup implements View.OnFocusChangeListener {

    /**
     * Focused keys grow by ten percent over 100 milliseconds and shrink back the same way.
     */
    private final float focusScale = 1.10f;
    private final int animDuration = 100;

    /**
     * Grid cell size and gaps in pixels, read from XML; each stays 0 when its attribute is
     * missing.
     */
    protected int itemWidth = 0;
    protected int itemHeight = 0;
    protected int outerSpace = 0;
    protected int innerSpace = 0;

    private View keyLeft = null;
    private View keyTop = null;
    private View keyRight = null;
    private View keyBottom = null;
    private View keyCenter = null;

    private String letterLeft = null;
    private String letterTop = null;
    private String letterRight = null;
    private String letterBottom = null;
    private String letterCenter = null;

    public interface LetterSelectListener {
        void onLetterSelected(String letter);
    }

    private boolean animationEnabled = true;
    /**
     * The letter waiting for the current grow animation to end; it is cleared once delivered.
     */
    private String pendingLetter = null;
    private LetterSelectListener selListener = null;

    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looks up the clicked key's letter, then replays the shrink and grow so the listener
            // fires when the grow ends.
            if (v == keyCenter) {
                pendingLetter = letterCenter;
            } else if (v == keyLeft) {
                pendingLetter = letterLeft;
            } else if (v == keyRight) {
                pendingLetter = letterRight;
            } else if (v == keyTop) {
                pendingLetter = letterTop;
            } else if (v == keyBottom) {
                pendingLetter = letterBottom;
            }

            animateFocusOut(v, null);
            // Started last, this grow animation replaces the shrink on the view, so the key ends
            // enlarged and only this animation carries the listener.
            animateFocusIn(v, animationListener);
        }
    };

    private AnimationListener animationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Reports the letter once and then clears it; with no listener set, the letter stays
            // pending.
            if (selListener != null && pendingLetter != null) {
                selListener.onLetterSelected(pendingLetter);
                pendingLetter = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public T9PopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.obtainStyledAttributes(attrs,
                StyleableRes.T9PopupView);
        int attrCount = t.getIndexCount();
        // Only attributes that are actually present are visited, so missing ones keep their 0
        // defaults.
        for (int i = 0; i < attrCount; i++) {
            int attr = t.getIndex(i);
            if (attr == StyleableRes.T9PopupView_letterview_width) {
                itemWidth = t.getDimensionPixelSize(attr, -1);
            } else if (attr == StyleableRes.T9PopupView_letterview_height) {
                itemHeight = t.getDimensionPixelSize(attr, -1);
            } else if (attr == StyleableRes.T9PopupView_intrinsic_space) {
                innerSpace = t.getDimensionPixelSize(attr, -1);
            } else if (attr == StyleableRes.T9PopupView_extrinsic_space) {
                outerSpace = t.getDimensionPixelSize(attr, -1);
            }
        }
        t.recycle();

        // inflate 5 views as default
        View[] keys = new View[5];
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < keys.length; ++i) {
            // Each key is inflated with no parent, so its size comes from onMeasure rather than
            // from its XML layout parameters.
            View v = inflater.inflate(LayoutIds.item_t9keyboard_letter, null);
            v.setOnFocusChangeListener(this);
            // Children start in the order left, top, right, bottom, center. A child count above
            // four is later read as meaning the bottom key is attached.
            addView(v);
            keys[i] = v;
        }

        keyLeft = keys[0];
        keyTop = keys[1];
        keyRight = keys[2];
        keyBottom = keys[3];
        keyCenter = keys[4];

        keyCenter.setOnClickListener(keyClickListener);
        keyLeft.setOnClickListener(keyClickListener);
        keyTop.setOnClickListener(keyClickListener);
        keyRight.setOnClickListener(keyClickListener);
        keyBottom.setOnClickListener(keyClickListener);
        applyLayerType();
    }

    private void applyLayerType() {
        // Below API 17, the container and every key are drawn in software layers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View[] disableHWAccel = new View[] { this, keyLeft, keyTop,
                    keyRight, keyBottom, keyCenter };
            for (View v : disableHWAccel) {
                v.setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = MeasureSpec.getSize(widthMeasureSpec);
        int maxH = MeasureSpec.getSize(heightMeasureSpec);
        final int defaultW;
        final int defaultH;
        // The default size is three cells, two inner gaps and two outer margins. With 100-pixel
        // cells, 10-pixel gaps and 20-pixel margins, that is 300 + 20 + 40 = 360.
        defaultW = outerSpace * 2 + innerSpace * 2 + itemWidth * 3;
        defaultH = outerSpace * 2 + innerSpace * 2 + itemHeight * 3;

        int w = defaultW;
        // The parent's size can only shrink the view, and only when it is positive. An unspecified
        // zero size keeps the default, and the result is always exact.
        if (maxW > 0 && maxW < defaultW) {
            w = maxW;
        }
        w = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);

        int h = defaultH;
        if (maxH > 0 && maxH < defaultH) {
            h = maxH;
        }
        h = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        setMeasuredDimension(w, h);
        // Each key is one cell, so its letter is laid out within it.
        measureChildren(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // layout left
        int keyR = outerSpace;
        // keyR and keyL hold the left and right edges passed to layout. Columns start at
        // outerSpace, outerSpace + itemWidth + innerSpace, and outerSpace + 2 * (itemWidth +
        // innerSpace); with the numbers above, that is 20, 130 and 240. Rows follow the same
        // pattern with itemHeight.
        int keyT = outerSpace + itemHeight + innerSpace;
        int keyL = keyR + itemWidth;
        int keyB = keyT + itemHeight;
        keyLeft.layout(keyR, keyT, keyL, keyB);
        TextView tvLeft = (TextView) keyLeft.findViewById(ViewIds.tv_letter);
        // Letters are reapplied on every layout pass; a null letter leaves the key's current text.
        if (letterLeft != null) {
            tvLeft.setText(letterLeft);
        }

        // layout top
        keyR = outerSpace + itemWidth + innerSpace;
        keyT = outerSpace;
        keyL = keyR + itemWidth;
        keyB = keyT + itemHeight;
        keyTop.layout(keyR, keyT, keyL, keyB);
        TextView tvTop = (TextView) keyTop.findViewById(ViewIds.tv_letter);
        if (letterTop != null) {
            tvTop.setText(letterTop);
        }

        // layout center
        keyR = outerSpace + itemWidth + innerSpace;
        keyT = outerSpace + itemHeight + innerSpace;
        keyL = keyR + itemWidth;
        keyB = keyT + itemHeight;
        keyCenter.layout(keyR, keyT, keyL, keyB);
        TextView tvCenter = (TextView) keyCenter.findViewById(ViewIds.tv_letter);
        if (letterCenter != null) {
            tvCenter.setText(letterCenter);
        }

        // layout right
        keyR = outerSpace + itemWidth * 2 + innerSpace * 2;
        keyT = outerSpace + itemHeight + innerSpace;
        keyL = keyR + itemWidth;
        keyB = keyT + itemHeight;
        keyRight.layout(keyR, keyT, keyL, keyB);
        TextView tvRight = (TextView) keyRight.findViewById(ViewIds.tv_letter);
        if (letterRight != null) {
            tvRight.setText(letterRight);
        }

        // layout bottom
        if (letterBottom != null) {
            // The bottom key is positioned only while a bottom letter is set.
            keyR = outerSpace + itemWidth + innerSpace;
            keyT = outerSpace + itemHeight * 2 + innerSpace * 2;
            keyL = keyR + itemWidth;
            keyB = keyT + itemHeight;
            keyBottom.layout(keyR, keyT, keyL, keyB);
            TextView tvDown = (TextView) keyBottom.findViewById(ViewIds.tv_letter);
            tvDown.setText(letterBottom);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Moves focus to the key matching the pressed direction
        int keycode = event.getKeyCode();
        View next = null;

        // Center and Enter map to the center key, and each arrow maps to the key on that side.
        // Down maps to the bottom key only while that key is attached.
        if (KeyEvent.KEYCODE_DPAD_CENTER == keycode
                || KeyEvent.KEYCODE_ENTER == keycode) {
            next = keyCenter;
        } else if (KeyEvent.KEYCODE_DPAD_LEFT == keycode) {
            next = keyLeft;
        } else if (KeyEvent.KEYCODE_DPAD_UP == keycode) {
            next = keyTop;
        } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keycode) {
            next = keyRight;
        } else if (KeyEvent.KEYCODE_DPAD_DOWN == keycode && getChildCount() > 4) {
            next = keyBottom;
        }

        View focused = getFocusedChild();
        // Focus moves on every matching event, key-down and key-up alike, unless that key already
        // has focus. The event then continues through normal dispatch and reaches the newly
        // focused key.
        if (next != null && next != focused) {
            next.requestFocus();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on a side key queues its letter, while focus on the center key clears it, so only
        // a click selects the center letter.
        if (hasFocus) {
            if (v == keyLeft) {
                pendingLetter = letterLeft;
            } else if (v == keyTop) {
                pendingLetter = letterTop;
            } else if (v == keyRight) {
                pendingLetter = letterRight;
            } else if (v == keyBottom) {
                pendingLetter = letterBottom;
            } else {
                pendingLetter = null;
            }
        }
        if (hasFocus) {
            // Losing focus shrinks the key with no listener, so nothing is reported.
            animateFocusIn(v, animationListener);
        } else {
            animateFocusOut(v, null);
        }
    }

    public void setLetter(String letters) {
        // Needs at least four characters, in the order center, left, top, right, then an optional
        // bottom. "2ABC" gives center 2, left A, top B, right C and no bottom; "7PQRS" also puts S
        // on the bottom key.
        char[] ch = letters.toCharArray();
        letterCenter = String.valueOf(ch[0]);
        letterLeft = String.valueOf(ch[1]);
        letterTop = String.valueOf(ch[2]);
        letterRight = String.valueOf(ch[3]);
        View[] views = new View[] { keyCenter, keyLeft, keyTop, keyRight };
        for (int i = 0; i < views.length; ++i) {
            ((TextView) views[i].findViewById(ViewIds.tv_letter)).setText(String
                    .valueOf(ch[i]));
        }
        TextView tvDown = (TextView) keyBottom.findViewById(ViewIds.tv_letter);
        if (letters.length() > 4) {
            letterBottom = String.valueOf(ch[4]);
            // Adding or removing the bottom key keeps the child count in step with whether a
            // bottom letter exists.
            if (getChildCount() < 5) {
                addView(keyBottom);
            }
            tvDown.setText(letterBottom);
        } else {
            letterBottom = null;
            if (getChildCount() > 4) {
                removeView(keyBottom);
            }
        }

        // Focus returns to the center key, and the pending letter is cleared after that, so
        // setting new letters never reports a letter by itself.
        clearFocus();
        keyCenter.requestFocus();
        pendingLetter = null;
    }

    private void animateFocusIn(View v, AnimationListener l) {
        // Draws the key in front of its neighbours so its enlarged size covers them.
        v.bringToFront();
        // Before API 19, the new drawing order takes effect only after the parent is laid out and
        // redrawn.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            v.getParent().requestLayout();
            v.invalidate();
        }
        startScaleAnimation(v, 1f, focusScale, 1f, focusScale, animDuration,
                true, l);
    }

    private void animateFocusOut(View v, AnimationListener l) {
        startScaleAnimation(v, focusScale, 1f, focusScale, 1f, animDuration,
                true, l);
    }

    private void startScaleAnimation(View v, float fromX, float toX,
            float fromY, float toY, int duration, boolean fillAfter,
            AnimationListener l) {
        // With animations disabled, nothing starts and the listener is never called, so no letter
        // is delivered.
        if (animationEnabled) {
            // The pivot is at the key's middle so it grows evenly on all sides, and fill-after
            // keeps the final scale.
            ScaleAnimation sa = new ScaleAnimation(fromX, toX, fromY, toY,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(duration);
            sa.setFillAfter(fillAfter);
            sa.setAnimationListener(l);
            v.startAnimation(sa);
        }
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setSelListener(LetterSelectListener selListener) {
        this.selListener = selListener;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this class's name for both events and node info.
        event.setClassName(T9PopupView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(T9PopupView.class.getName());
    }

}
