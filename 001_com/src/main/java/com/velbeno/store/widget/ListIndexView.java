/*
 * Hides this index label whenever the application reports touch input as enabled, and keeps it
 * hidden by ignoring later requests to make it VISIBLE; GONE and INVISIBLE still pass through.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velbeno.store.BaseApplication;

public class ListIndexView extends StyledTextView {

	public ListIndexView(Context context) {
		this(context, null);
	}

	public ListIndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle();
	}
	
	private void applyStyle() {
		if (BaseApplication.getInstance().isTouchEnabled()) {
			setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE
				&& BaseApplication.getInstance().isTouchEnabled()) {
			return;
		}
		super.setVisibility(visibility);
	}
}
