/*
 * Lays out its children in a single horizontal row, separated by the horizontalSpace attribute,
 * inside a FlowHorScrollView. onMeasure sums the child widths with padding and gaps, and takes the
 * tallest child plus vertical padding as the height. onLayout places the children left to right
 * from the padding corner. setAdapter appends one view per adapter item. The overridden width and
 * parent hooks tell the base class the full row width and the visible width.
 */
package com.velbeno.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class FlowListHorScrollView extends FlowHorScrollView {
	
	private int horizontalSpace; // 控件间水平距离

	public FlowListHorScrollView(Context context) {
		this(context, null);
	}

	public FlowListHorScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FlowListHorScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (attrs != null) {
			// The spacing is read from the view's styled attributes, with 0 when it is absent.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowListHorScrollView);
			horizontalSpace = a.getDimensionPixelSize(
					R.styleable.FlowListHorScrollView_horizontalSpace, 0);
			a.recycle();
		} else {
			horizontalSpace = 0;
		}
		
		init(context);
	}

	private void init(Context context) {
	}
	
	@Override
	protected int getTotalWidth() {
		return this.getMeasuredWidth();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = this.getPaddingLeft();
		int childTop = this.getPaddingTop();
		for (int i = 0; i < this.getChildCount(); ++i) {
			View child = this.getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();

			child.layout(childLeft, childTop, childLeft + width, childTop + height);

			// Each child starts one gap after the previous child's right edge. No gap is added
			// before the first child.
			childLeft = childLeft + width + horizontalSpace;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.measureChildren(widthMeasureSpec, heightMeasureSpec);

		int width = 0;
		int height = 0;
		int count = this.getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = this.getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			width += childWidth;
			height = Math.max(height, childHeight + getPaddingTop() + getPaddingBottom());
		}

		// Example: three children 100 wide, gap 10 and padding 5 on each side give 300 + 10 + 20 =
		// 330. With no visible width, padding and gaps are skipped and the width stays 0.
		if (width > 0) {
			width = width + (getPaddingLeft() + getPaddingRight()) + horizontalSpace * (count - 1);
		}

		setMeasuredDimension(width, height);
	}

	public void setAdapter(BaseAdapter adapter) {
		int count = adapter.getCount();
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				// Passing null for the reused view makes the adapter build each view anew. Calling
				// setAdapter again appends to the existing children instead of replacing them.
				View child = adapter.getView(i, null, this);
				this.addView(child);
			}
		}
	}

	@Override
	protected ViewGroup getChildrenParent() {
		return this;
	}

	@Override
	protected int getShowWidth() {
		// The visible width is taken from the parent, which is assumed to be a View.
		return ((View) this.getParent()).getWidth();
	}
}
