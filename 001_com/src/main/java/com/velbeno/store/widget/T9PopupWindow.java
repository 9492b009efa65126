/*
 * A fixed-size PopupWindow that hosts a T9PopupView inflated from a layout resource. Its public
 * methods forward to that view: item height, the letters shown, and the listener for the chosen
 * letter. The width and height come from dimension resources and are set before the content is
 * inflated.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.velbeno.store.AppResourceIds;

public class T9PopupWindow extends PopupWindow {

	private Context context = null;
	private T9PopupView t9View = null;
	private T9PopupView.LetterSelectListener selListener = null;

	public T9PopupWindow(Context _context) {
		super();
		context = _context;
		int width = context.getResources().getDimensionPixelSize(AppResourceIds.DimenRes.width_t9pop_window);
		int height = context.getResources().getDimensionPixelSize(AppResourceIds.DimenRes.height_t9pop_window);
		setWidth(width);
		setHeight(height);
		initView();
	}
	
	private void initView() {
		View view = LayoutInflater.from(context).inflate(AppResourceIds.LayoutIds.t9_keyboard_window, null);
		// The inflated layout must contain a T9PopupView with this id, or later forwarding calls
		// have no view.
		t9View = (T9PopupView)view.findViewById(AppResourceIds.ViewIds.view_t9_selected_letter);
		setContentView(view);
		// Focusable lets the popup take key input. The empty ColorDrawable gives the window a
		// non-null background.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable());
	}
	
	public int getItemHeight() {
		return t9View.getItemHeight();
	}
	
	public void setLetter(String str) {
		t9View.setLetter(str);
	}
	
	/**
	 * The listener is stored here and also passed on, so the view reports selections straight to
	 * it.
	 */
	public void setSelListener(T9PopupView.LetterSelectListener listener) {
		selListener = listener;
		t9View.setSelListener(selListener);
	}
}
