package com.velbeno.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * The vertical twin of FlowHorScrollView: it scrolls its content to show the focused descendant,
 * and getOffsetY() tells the pending scroll for the focus frame.
 */
public class FlowVerScrollView extends FrameLayout {
    private final Scroller scroller;
    private int offsetY;
    private View focused;

    public FlowVerScrollView(Context context) {
        this(context, null);
    }

    public FlowVerScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowVerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    /** The vertical scroll that the last focus change started. */
    public int getOffsetY() {
        return offsetY;
    }

    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        child.measure(getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin
                + lp.rightMargin + widthUsed, lp.width), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // a list's layout pass re-attaches the focused item at the places of passing sizes: no move, the scroll stands
        boolean moved = getFocusedChild() == null || focused != this.focused;
        this.focused = focused;
        super.requestChildFocus(child, focused);
        if (!moved) {
            return;
        }
        Rect rect = new Rect(0, 0, focused.getWidth(), focused.getHeight());
        offsetDescendantRectToMyCoords(focused, rect);
        int start = getScrollY() + getPaddingTop();
        int end = getScrollY() + getHeight() - getPaddingBottom();
        int dy = rect.bottom > end ? rect.bottom - end : (rect.top < start ? rect.top - start : 0);
        int content = getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        // an item that shows whole from the content's start takes the scroll back there, with what lies above it
        int target = rect.bottom <= getHeight() - getPaddingBottom() ? 0
                : Math.max(0, Math.min(getScrollY() + dy, content - getHeight()));
        offsetY = target - getScrollY();
        scroller.forceFinished(true);   // a focus move stops the scroll the former one started
        if (offsetY != 0) {
            scroller.startScroll(0, getScrollY(), 0, offsetY);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}
