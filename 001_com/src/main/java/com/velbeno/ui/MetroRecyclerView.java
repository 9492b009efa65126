package com.velbeno.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnItemFocusListener;
import com.velbeno.ui.listener.OnItemLongClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.List;

/**
 * A RecyclerView for D-pad use: the D-pad moves focus through the grid, the list scrolls to keep
 * the focused item in view, and each move is reported with the pending scroll so a focus frame can
 * follow it. The selected position survives focus loss; focus entering the list lands on it.
 */
public class MetroRecyclerView extends RecyclerView {

    /** Told whether it is the selected item and whether the list has focus. */
    public interface SelectableItem {
        void setSelected(boolean selected, boolean hasFocus);
    }

    /** more is true while there is content past the visible end. */
    public interface OnScrollBarStatusListener {
        void onScrollBarStatusChanged(boolean back, boolean more);
    }

    /** Focus reached the last (onScrollToEnd) or first (onScrollToStart) row; the argument is the position. */
    public interface OnScrollEndListener {
        void onScrollToEnd(int position);

        void onScrollToStart(int position);
    }

    public static class MetroViewHolder extends RecyclerView.ViewHolder {
        public MetroViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds through hooks: bindItem (text), bindIcon (images), recycleItem (release images on
     * reuse) and onAttachItem (per-row state when attached).
     */
    public static abstract class MetroAdapter<VH extends MetroViewHolder> extends RecyclerView.Adapter<VH> {
        @Override
        public void onBindViewHolder(VH holder, int position) {
            bindItem(holder, position);
            bindIcon(holder, position);
        }

        @Override
        public void onViewRecycled(VH holder) {
            recycleItem(holder);
        }

        @Override
        public void onViewAttachedToWindow(VH holder) {
            onAttachItem(holder);
        }

        public void bindItem(VH holder, int position) {
        }

        public void bindIcon(VH holder, int position) {
        }

        public void recycleItem(VH holder) {
        }

        public void onAttachItem(MetroViewHolder holder) {
        }
    }

    /** A GridLayoutManager(context, span, orientation); scrolling can be switched off. */
    public static class MetroGridLayoutManager extends GridLayoutManager {
        private boolean scrollEnabled = true;

        public MetroGridLayoutManager(Context context, int spanCount, int orientation) {
            super(context, spanCount, orientation, false);
        }

        public void setScrollEnabled(boolean enabled) {
            scrollEnabled = enabled;
        }

        @Override
        public boolean canScrollHorizontally() {
            return scrollEnabled && super.canScrollHorizontally();
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }

    private static boolean touchMode = false;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemFocusListener itemFocusListener;
    private OnMoveToListener moveToListener;
    private OnScrollBarStatusListener scrollBarStatusListener;
    private OnScrollEndListener scrollEndListener;
    private int selectedPosition = 0;
    private int scrollType = 0;
    private boolean alwaysSelected;
    private boolean selectAfterKeyDown;
    private boolean keyMove;
    private int pendingDx;
    private int pendingDy;
    private boolean lastMore;
    private boolean lastBack;

    private final OnClickListener clicker = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getChildAdapterPosition(v);
            if (itemClickListener != null && position != NO_POSITION) {
                itemClickListener.onItemClick(MetroRecyclerView.this, v, position);
            }
        }
    };

    private final OnLongClickListener longClicker = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = getChildAdapterPosition(v);
            return itemLongClickListener != null && position != NO_POSITION
                    && itemLongClickListener.onItemLongClick(MetroRecyclerView.this, v, position);
        }
    };

    public MetroRecyclerView(Context context) {
        this(context, null);
    }

    public MetroRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /** Touch devices: a tap clicks an item at once instead of focusing it first. */
    public static void setTouchMode(boolean enabled) {
        touchMode = enabled;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setOnItemFocusListener(OnItemFocusListener listener) {
        itemFocusListener = listener;
    }

    public void setOnMoveToListener(OnMoveToListener listener) {
        moveToListener = listener;
    }

    public void setOnScrollBarStatusListener(OnScrollBarStatusListener listener) {
        scrollBarStatusListener = listener;
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        scrollEndListener = listener;
    }

    /** 0 scrolls just enough to show the focused item; any other value keeps it centred. */
    public void setScrollType(int type) {
        scrollType = type;
    }

    /** Keeps the selected item marked while the list has no focus. */
    public void setAlwaysSelected() {
        alwaysSelected = true;
        updateSelection();
    }

    /** The selection follows D-pad moves only, not focus that arrives otherwise. */
    public void setSelectAfterKeyDown() {
        selectAfterKeyDown = true;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Selects position and scrolls it into view; focus goes there when the list has or gets it. */
    public void setSelectedItem(final int position) {
        setSelectedItemWithOutScroll(position);
        scrollToPosition(position);
        if (hasFocus()) {
            focusPosition(position);
        }
    }

    public void setSelectedItemWithOutScroll(int position) {
        selectedPosition = position;
        updateSelection();
    }

    /** The attached item view at this adapter position, or null. */
    public View getItemView(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Re-binds after the data changed, keeping the selection within the new count. */
    public void refresh() {
        if (getAdapter() == null) {
            return;
        }
        int count = getAdapter().getItemCount();
        if (selectedPosition >= count) {
            selectedPosition = Math.max(0, count - 1);
        }
        getAdapter().notifyDataSetChanged();
        if (hasFocus()) {
            focusPosition(selectedPosition);
        }
    }

    /** The list was cleared for new content: selection and scroll go back to the start. */
    public void reset() {
        selectedPosition = 0;
        scrollToPosition(0);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** Removes data.get(position), animates the removal and keeps focus on the item now there. */
    public void removeItem(int position, List<?> data) {
        data.remove(position);
        getAdapter().notifyItemRemoved(position);
        if (selectedPosition >= data.size()) {
            selectedPosition = Math.max(0, data.size() - 1);
        }
        if (hasFocus()) {
            focusPosition(selectedPosition);
        }
    }

    /** True while there is more content forward (right or down). */
    public boolean canScrollToRight() {
        return canScrollHorizontally(1) || canScrollVertically(1);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setFocusable(true);
        child.setFocusableInTouchMode(!touchMode);
        child.setOnClickListener(clicker);
        child.setOnLongClickListener(longClicker);
        applySelection(child, getChildAdapterPosition(child));
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View selected = getItemView(selectedPosition);
        if (selected != null && selected.requestFocus()) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /** The list took focus before its items existed: the selected item takes it once laid out. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View selected = getItemView(selectedPosition);
        if (isFocused() && selected != null) {
            selected.requestFocus();
        }
    }

    @Override
    public void addFocusables(java.util.ArrayList<View> views, int direction, int focusableMode) {
        View selected = getItemView(selectedPosition);
        if (!hasFocus() && selected != null && selected.isFocusable()) {
            views.add(selected);
        } else {
            super.addFocusables(views, direction, focusableMode);
        }
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        int left = child.getLeft() + rect.left;
        int top = child.getTop() + rect.top;
        int dx = getLayoutManager() != null && getLayoutManager().canScrollHorizontally()
                ? delta(left, left + rect.width(), getPaddingLeft(), getWidth() - getPaddingRight(),
                        computeHorizontalScrollOffset(), computeHorizontalScrollRange() - computeHorizontalScrollExtent()) : 0;
        int dy = getLayoutManager() != null && getLayoutManager().canScrollVertically()
                ? delta(top, top + rect.height(), getPaddingTop(), getHeight() - getPaddingBottom(),
                        computeVerticalScrollOffset(), computeVerticalScrollRange() - computeVerticalScrollExtent()) : 0;
        pendingDx = dx;
        pendingDy = dy;
        if (dx == 0 && dy == 0) {
            return false;
        }
        if (immediate) {
            scrollBy(dx, dy);
        } else {
            smoothScrollBy(dx, dy);
        }
        return true;
    }

    /** The scroll that shows start..end within min..max; centring stops at the ends of the scroll range. */
    private int delta(int start, int end, int min, int max, int offset, int range) {
        if (scrollType != 0) {
            return Math.max(-offset, Math.min((start + end) / 2 - (min + max) / 2, range - offset));
        }
        if (end > max) {
            return Math.min(end - max, start - min);
        }
        return start < min ? start - min : 0;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        pendingDx = 0;
        pendingDy = 0;
        // A layout pass re-attaches the focused item: focus has not moved, so nothing is reported.
        boolean moved = child != getFocusedChild();
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (!moved || position == NO_POSITION) {
            return;
        }
        int previous = selectedPosition;
        if (!selectAfterKeyDown || keyMove) {
            selectedPosition = position;
        }
        keyMove = false;
        updateSelection();
        if (itemFocusListener != null) {
            itemFocusListener.onItemFocus(this, child, position, previous);
        }
        if (moveToListener != null) {
            moveToListener.onMoveTo(child, 1.0f, pendingDx, pendingDy, true);
        }
        int count = getAdapter().getItemCount();
        int span = spanCount();
        if (scrollEndListener != null) {
            if (position >= (count - 1) / span * span) {
                scrollEndListener.onScrollToEnd(position);
            } else if (position < span) {
                scrollEndListener.onScrollToStart(position);
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        updateSelection();
    }

    /** Focus that leaves an item for a view outside the list is not told to the list itself. */
    private final ViewTreeObserver.OnGlobalFocusChangeListener focusWatcher = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            if (oldFocus != null && !hasFocus() && findContainingItemView(oldFocus) != null) {
                updateSelection();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(focusWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(focusWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        boolean more = canScrollToRight();
        boolean back = canScrollHorizontally(-1) || canScrollVertically(-1);
        if (scrollBarStatusListener != null && (more != lastMore || back != lastBack)) {
            scrollBarStatusListener.onScrollBarStatusChanged(back, more);
        }
        lastMore = more;
        lastBack = back;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View focused = getFocusedChild();
        if (event.getAction() == KeyEvent.ACTION_DOWN && focused != null && getAdapter() != null) {
            int next = nextPosition(getChildAdapterPosition(focused), event.getKeyCode());
            if (next >= 0) {
                keyMove = true;
                focusPosition(next);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A key that leaves the list (nextPosition gave -1) goes to the view that the list's nextFocus
     * attribute for that direction names while it shows, else to the nearest view that starts
     * beyond the list's edge in the key's direction (in line with the focused item first), or
     * nowhere; the layout manager's fallback of another item of this list is not taken.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        int named = direction == FOCUS_UP ? getNextFocusUpId() : direction == FOCUS_DOWN ? getNextFocusDownId()
                : direction == FOCUS_LEFT ? getNextFocusLeftId() : direction == FOCUS_RIGHT ? getNextFocusRightId() : View.NO_ID;
        View next = named == View.NO_ID ? null : getRootView().findViewById(named);
        if (next == null || !next.isShown()) {
            next = super.focusSearch(focused, direction);
        }
        if (next == null || findContainingItemView(next) == null) {
            return next;
        }
        Rect rect = new Rect();
        focused.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(focused, rect);
        if (direction == FOCUS_UP || direction == FOCUS_DOWN) {
            rect.top = rect.bottom = direction == FOCUS_UP ? 0 : getHeight();
        } else {
            rect.left = rect.right = direction == FOCUS_LEFT ? 0 : getWidth();
        }
        ViewGroup root = (ViewGroup) getRootView();
        root.offsetDescendantRectToMyCoords(this, rect);
        next = FocusFinder.getInstance().findNextFocusFromRect(root, rect, direction);
        return next == null || findContainingItemView(next) != null ? null : next;
    }

    /** The position a D-pad key moves to inside the grid, or -1 when focus leaves the list. */
    private int nextPosition(int position, int keyCode) {
        int count = getAdapter().getItemCount();
        if (position < 0) {
            return -1;
        }
        int span = spanCount();
        boolean vertical = !(getLayoutManager() instanceof LinearLayoutManager)
                || ((LinearLayoutManager) getLayoutManager()).getOrientation() == VERTICAL;
        int step;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                step = vertical ? -1 : -span;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                step = vertical ? 1 : span;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                step = vertical ? -span : -1;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                step = vertical ? span : 1;
                break;
            default:
                return -1;
        }
        boolean across = vertical == (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
        if (across && (position % span + step < 0 || position % span + step >= span)) {
            return -1;
        }
        int next = position + step;
        if (next >= count && step > 1 && position / span < (count - 1) / span) {
            next = count - 1;
        }
        return next >= 0 && next < count ? next : -1;
    }

    private int spanCount() {
        return getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) getLayoutManager()).getSpanCount() : 1;
    }

    private void focusPosition(final int position) {
        View view = getItemView(position);
        if (view != null) {
            view.requestFocus();
            return;
        }
        scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                View view = getItemView(position);
                if (view != null) {
                    view.requestFocus();
                }
            }
        });
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            applySelection(child, getChildAdapterPosition(child));
        }
    }

    private void applySelection(View child, int position) {
        boolean selected = position == selectedPosition && (alwaysSelected || hasFocus());
        if (child instanceof SelectableItem) {
            ((SelectableItem) child).setSelected(selected, hasFocus());
        } else {
            child.setSelected(selected);
        }
    }
}
