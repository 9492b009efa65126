/*
 * A Toast that shows white text in a custom StyledTextView near the top centre of the screen.
 * Sizes are scaled against a 1920 by 1080 design, using the longer side of the real display.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.velbeno.store.AppResourceIds;

public class CustomToast2 extends Toast {

	private final float scale;
	private float scaleDp(float dpValue) {
		return scale * dpValue;
	}

	private StyledTextView textView = null;
	@SuppressWarnings("deprecation")
	public CustomToast2(Context context) {
		super(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		int width = 1920;
		int height = 1080;
		int baseValue = Math.max(metrics.widthPixels, metrics.heightPixels);
		// Example: a 1280 by 720 display gives scale 1280 / 1920, about 0.667, so scaleDp(90) is
		// about 60 pixels.
		scale = (float) baseValue / (float) Math.max(width, height);

		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int)scaleDp(0));

		textView = new StyledTextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.parseColor("#ffffff"));
		// The dimension is already in pixels, so it is applied as a raw pixel size rather than as
		// sp.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(AppResourceIds.DimenRes.size_22));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// The height and the side margins use the screen scale; the width wraps the text.
		layoutParams.height = (int)scaleDp(90);
		layoutParams.leftMargin = layoutParams.rightMargin = (int)scaleDp(45);
		textView.setLayoutParams(layoutParams);
		
		FrameLayout layout = new FrameLayout(context);
		layout.addView(textView);
		setView(layout);
		
		setDuration(LENGTH_SHORT);
	}

	/**
	 * Both setText overloads write to the custom text view, because the Toast has no standard
	 * message view here.
	 */
	@Override
	public void setText(CharSequence text) {
		textView.setText(text);
	}
	
	@Override
	public void setText(int resId) {
		textView.setText(resId);
	}
}
