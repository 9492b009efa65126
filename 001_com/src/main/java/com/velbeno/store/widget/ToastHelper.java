/*
 * Shows short messages through one shared Toast whose view is a StyledTextView inflated from a
 * layout. Both show methods create the helper on first use. Each later call changes the text on
 * the same view and calls show again on the same Toast.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;

public class ToastHelper {
	private static ToastHelper instance = null;
	private Context context = null;
	private Toast toast = null;
	private StyledTextView textView;

	private ToastHelper() {
		// The application context lets the single Toast outlive any one screen.
		context = BaseApplication.getInstance();
		toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root of the inflated layout must be a StyledTextView, or the cast fails.
		textView = (StyledTextView) inflater.inflate(AppResourceIds.LayoutIds.launch_custom_toast_layout, null);
		toast.setView(textView);
	}

	public static void show(String tips) {
		if (instance == null) {
			instance = new ToastHelper();
		}
		instance.displayText(tips);
	}
	
	public static void show(int resId) {
		if (instance == null) {
			instance = new ToastHelper();
		}
		instance.displayResource(resId);
	}

	private void displayText(String tips) {
		textView.setText(tips);
		toast.show();
	}
	
	private void displayResource(int resId) {
		// The resource id is resolved to a string first, then shown the same way as plain text.
		String tips = context.getResources().getString(resId);
		textView.setText(tips);
		toast.show();
	}
}
