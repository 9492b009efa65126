package com.velbeno.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal scroller for D-pad focus (a plain container, so a subclass may hold many children).
 * When a descendant gets focus the content scrolls to show it, and getOffsetX() tells the pending
 * scroll so the focus frame can be placed where the item will be.
 */
public class FlowHorScrollView extends ViewGroup {
    private final Scroller scroller;
    private int offsetX;

    public FlowHorScrollView(Context context) {
        this(context, null);
    }

    public FlowHorScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowHorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    /** The container of the focusable blocks: by default the one child. */
    protected ViewGroup getChildrenParent() {
        return (ViewGroup) getChildAt(0);
    }

    /** Width of the content. */
    protected int getTotalWidth() {
        return getChildrenParent() == null ? 0
                : getChildrenParent().getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
    }

    /** Width of the visible part. */
    protected int getShowWidth() {
        return getWidth();
    }

    /** The horizontal scroll that the last focus change started. */
    public int getOffsetX() {
        return offsetX;
    }

    public void scrollToStart() {
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    public void scrollToEnd() {
        scroller.forceFinished(true);
        scrollTo(Math.max(0, getTotalWidth() - getShowWidth()), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        Rect rect = new Rect(0, 0, focused.getWidth(), focused.getHeight());
        offsetDescendantRectToMyCoords(focused, rect);
        // The focused block is drawn larger than its place, so it keeps the page's padding and its
        // own margin from the edge, as the first block does at the start.
        int gap = getChildrenParent().getPaddingLeft() + ((MarginLayoutParams) focused.getLayoutParams()).leftMargin;
        int start = getScrollX() + getPaddingLeft() + gap;
        int end = getScrollX() + getShowWidth() - getPaddingRight() - gap;
        int dx = rect.right > end ? rect.right - end : (rect.left < start ? rect.left - start : 0);
        int target = Math.max(0, Math.min(getScrollX() + dx, getTotalWidth() - getShowWidth()));
        offsetX = target - getScrollX();
        scroller.forceFinished(true);   // a focus move stops the scroll the former one started
        if (offsetX != 0) {
            scroller.startScroll(getScrollX(), 0, offsetX, 0);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
