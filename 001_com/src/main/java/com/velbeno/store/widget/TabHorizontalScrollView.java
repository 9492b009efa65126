/*
 * A horizontal scroller for a tab strip that swaps in a FlingScroller through reflection. It also
 * replaces the delta used to bring a focused child on screen, keeping a home_item_padding margin
 * inside each edge. When the Context implements FocusHighlightHost, each new focus rect moves the
 * host's focus highlighter to where that child will sit after scrolling, and each key event resets
 * the highlighter. When focus enters without a rect, the tab at the edge the user comes from gets
 * focus.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.velbeno.store.callback.FocusHighlightHost;

import java.lang.reflect.Field;

import tv.welrevio.R;

public class TabHorizontalScrollView extends HorizontalScrollView {

    private int lastScrollX;
    private Rect lastRect;
    private com.velbeno.store.widget.ScrollListener scrollListener;
    private int scrollState;

    public TabHorizontalScrollView(Context paramContext) {
        this(paramContext, null);
    }

    public TabHorizontalScrollView(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public TabHorizontalScrollView(Context paramContext, AttributeSet paramAttributeSet,
            int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        // This replaces HorizontalScrollView's private mScroller field. If the field is absent or
        // cannot be set, the exception is printed and the default scroller stays.
        try {
            Field scrollerField = HorizontalScrollView.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new FlingScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the left edge and sets the scroll state back to 0.
     */
    public final void resetScroll() {
        scrollTo(0, 0);
        this.scrollState = 0;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        int scrollXOffset = 0;
        if (getChildCount() != 0) {
            int width = getWidth();
            int leftMargin = getScrollX();
            int rightMargin = width + leftMargin;

            // debug texts below are built but never output
            String boundsText = "~!@sl:" + leftMargin + " sr:" + rightMargin + " rl:" + rect.left
                    + " rr:" + rect.right + " w:" + rect.width();

            int initWidth = (int) getResources()
                    .getDimensionPixelSize(R.dimen.home_item_padding);
            // Example: width 1000, scrollX 0, padding 20, child width 2000 and a rect from 950 to
            // 1100 give left 20 and right 980. The rect passes right and its width of 150 is no
            // more than 1000, so the offset is 1100-980 = 120.
            int left = rect.left > 0 ? leftMargin + initWidth : leftMargin;

            String childWidthText = "0~ width:" + getChildAt(0).getWidth();
            int right = rect.right < (getChildAt(0).getWidth() + initWidth) ? rightMargin - initWidth
                    : rightMargin;
            if (rect.right > right && rect.left > left) {
                String rangeText = "~!@ MAX..rect.right:" + rect.right + "/" + right + " rect.left:"
                        + rect.left + "/" + left;
                if (rect.width() > width) {
                    String offsetText = "~!@ > MAX >" + (rect.left - left);
                    scrollXOffset += rect.left - left;
                } else {
                    String offsetText = "~!@ > MAX <" + (rect.right - right);
                    scrollXOffset += rect.right - right;
                }
                // The clamp keeps the scroll from passing the child's right end; in the example,
                // 2000-980 = 1020 leaves 120.
                scrollXOffset = Math.min(scrollXOffset, getChildAt(0)
                        .getRight() - right);
            } else if (rect.left >= left || rect.right >= right) {
                scrollXOffset = 0;
            } else {
                // A rect wider than the view aligns right edges; otherwise left edges align. The
                // max clamp keeps scrollX from going below 0.
                if (rect.width() > width) {
                    String offsetText = "~!@ < MAX >" + (right - rect.right);
                    scrollXOffset -= (right - rect.right);
                } else {
                    String offsetText = "~!@ < MAX <" + (left - rect.left);
                    scrollXOffset -= (left - rect.left);
                }
                scrollXOffset = Math.max(scrollXOffset, -getScrollX());
            }
            // lastScrollX records the position before the returned delta is applied.
            lastScrollX = getScrollX();
            String resultText = "~!@computeScroll:" + scrollXOffset + " lastX:" + lastScrollX;

            // With a listener set and a nonzero delta, the state becomes 1 when scrolling away
            // from x=0, and 0 when the delta brings x back to 0.
            if ((this.scrollListener != null) && (scrollXOffset != 0)) {
                if (this.lastScrollX == 0) {
                    if (this.scrollState != 1) {
                        this.scrollState = 1;
                    }
                } else if (this.lastScrollX + scrollXOffset == 0) {
                    if (this.scrollState != 0) {
                        this.scrollState = 0;
                    }
                }

            }

            // If the content fits, the highlighter goes to rect.left. Otherwise it subtracts
            // scrollX and the smaller of the remaining scroll room and the offset, giving the
            // rect's position after the scroll. In the example, 1100-0-min(1000,120) = 980.
            if (getContext() instanceof FocusHighlightHost) {
                // lastRect keeps the same rect from moving the highlighter twice.
                if (!rect.equals(lastRect)) {
                    lastRect = new Rect(rect);
                    int targetX = rect.left;
                    int childWidth = getChildAt(0).getWidth();
                    if (childWidth > getWidth()) {
                        int remainingWidth = childWidth - getScrollX() - getWidth();
                        remainingWidth = remainingWidth > scrollXOffset ? scrollXOffset
                                : remainingWidth;
                        targetX = rect.left - getScrollX() - remainingWidth;
                    }
                    ((FocusHighlightHost) getContext()).getFocusHighlighter().moveTo(targetX);
                }
            }
        }

        return scrollXOffset;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Any key event forgets lastRect and resets the highlighter, so the next focus rect moves
        // it even if it is unchanged.
        if (lastRect != null) {
            lastRect = null;

            if (getContext() instanceof FocusHighlightHost) {
                ((FocusHighlightHost) getContext()).getFocusHighlighter().reset();
            }
        }

        return super.executeKeyEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect rect) {
        boolean flag = false;
        if (rect != null) {
            if (direction == View.FOCUS_FORWARD) {
                direction = View.FOCUS_RIGHT;
            } else if (direction == View.FOCUS_BACKWARD) {
                direction = View.FOCUS_LEFT;
            }
            View focusedView = FocusFinder.getInstance().findNextFocusFromRect(this, rect, direction);
            if (focusedView != null) {
                flag = focusedView.requestFocus(direction, rect);
            }
        } else {
            View focusedView = null;
            // The single scroll child is cast to ViewGroup, and its children are the candidate
            // tabs.
            ViewGroup container = (ViewGroup) getChildAt(0);
            if (direction == View.FOCUS_LEFT) {
                int top = 0;
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child.getLeft() >= top) {
                        top = child.getLeft();
                        focusedView = child;
                    }
                }
            } else if (direction == View.FOCUS_RIGHT) {
                int bottom = Integer.MAX_VALUE;
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child.getLeft() <= bottom) {
                        bottom = child.getLeft();
                        focusedView = child;
                    }
                }
            }
            if (focusedView == null) {
                focusedView = FocusFinder.getInstance().findNextFocus(this, null, direction);
                if (focusedView == null) {
                    return flag;
                }
            }
            // Returns true once focus has been requested here, whatever requestFocus reports.
            focusedView.requestFocus(direction, rect);
            flag = true;
        }
        return flag;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        super.scrollBy(dx, dy);
    }

    public void setmScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
