/*
 * Holds the search box text, a help hint and two keyboards, the T9 pad and the full keyboard, with
 * one tab per keyboard; only one keyboard is visible at a time. The chosen keyboard is saved in
 * ConfigStore under "search_keyboard_type" (0 for T9, 1 for full) and restored on creation. Both
 * keyboards report to this view through LoadCallback: onLoadMessage appends to inputBuffer,
 * onLoadStart removes the last character and onLoadEnd empties it. Each change refreshes the shown
 * text and the hint, then is passed on to the KeyChangeListener, which must be set before typing
 * starts.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.R;
import com.velbeno.store.controller.FlowController;
import com.velbeno.store.controller.LoadCallback;

public class KeyboardView extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener,
        LoadCallback {

    private FlowController focusHelper;

    private View t9Tab, fullTab;
    private TextView searchText, searchHelp;
    private KeyboardT9View t9Keyboard;
    private KeyboardFullView fullKeyboard;

    private KeyChangeListener keyChangeListener;

    /**
     * The typed query; the visible text and the help hint are rebuilt from it by refreshInputText.
     */
    private StringBuilder inputBuffer;

    public void setOnKeyChangedListener(KeyChangeListener listener) {
        keyChangeListener = listener;
    }
	
    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
    public KeyboardView(Context context) {
        super(context);
        init(context);
    }

	private void init(Context context) {
	    inputBuffer = new StringBuilder();
	    
        // Inflation must come before updateSearchTip and the findViewById calls, which all read
        // views from this layout.
        LayoutInflater.from(context).inflate(R.layout.keyboard_view, this, true);

        updateSearchTip();

        if (context instanceof FlowController.FlowControllerProvider) {
            focusHelper = ((FlowController.FlowControllerProvider) context).getFlowController();
        }

        searchText = (TextView) findViewById(R.id.tv_search_text);
        searchHelp = (TextView) findViewById(R.id.tv_search_help);
        fullKeyboard = (KeyboardFullView)findViewById(R.id.keyboard_full);
        t9Keyboard = (KeyboardT9View)findViewById(R.id.keyboard_t9);
        fullKeyboard.setOnKeyboardListener(this);
        t9Keyboard.setOnKeyboardListener(this);
        
        t9Tab = findViewById(R.id.tv_keyborad_name_t9);
        fullTab = findViewById(R.id.tv_keyborad_name_full);
        t9Tab.setOnClickListener(this);
        fullTab.setOnClickListener(this);
        t9Tab.setOnFocusChangeListener(this);
        fullTab.setOnFocusChangeListener(this);

        setFocusable(true);

        // Runs last because it changes the keyboards and tabs looked up above.
        restoreKeyboardType();
    }

    private void restoreKeyboardType() {
        int keyboardType = ((Integer) ConfigStore.getInstance(getContext())
                .getValue(0, "search_keyboard_type", Integer.valueOf(0))).intValue();
        // Any stored value other than 1, including the default 0, shows the T9 pad.
        if (1 == keyboardType) {
            t9Keyboard.setVisibility(GONE);
            fullKeyboard.setVisibility(VISIBLE);
            t9Tab.setSelected(false);
            fullTab.setSelected(true);
        } else {
            fullKeyboard.setVisibility(GONE);
            t9Keyboard.setVisibility(VISIBLE);
            t9Tab.setSelected(true);
            fullTab.setSelected(false);
        }
    }

    public void requestDefaultFocus() {
        // Focus goes only to whichever keyboard is visible; if neither is, nothing is focused.
        if (t9Keyboard.getVisibility() == VISIBLE) {
            t9Keyboard.setDefaultFocus();
        } else if (fullKeyboard.getVisibility() == VISIBLE) {
            fullKeyboard.setDefaultFocus();
        }
    }

	private void setKeyboard(int type) {
		ConfigStore.getInstance(getContext()).putValue(0, "search_keyboard_type", Integer.valueOf(type));
	}

    private void updateSearchTip() {
        TextView tvSearchHelp = (TextView) findViewById(R.id.tv_search_help);
        String strTip = getResources().getString(R.string.search_input_tip);
        String strHl = getResources().getString(R.string.search_input_tip_hl);
        int color = getResources().getColor(R.color.common_highlight);
        // Colours the part of the tip string that matches the highlight string, starting at its
        // first occurrence.
        CharSequence formatText = ParamUtils.highlight(strTip, strTip.indexOf(strHl), strHl.length(), color);
        tvSearchHelp.setText(formatText);
    }

    @Override
    public void onClick(View view) {
        if (view == t9Tab) {
            fullKeyboard.setVisibility(GONE);
            t9Keyboard.setVisibility(VISIBLE);
            t9Tab.setSelected(true);
            fullTab.setSelected(false);
            // Saves the tab choice so restoreKeyboardType shows the same keyboard next time.
            setKeyboard(0);
        } else if (view == fullTab) {
            t9Keyboard.setVisibility(GONE);
            fullKeyboard.setVisibility(VISIBLE);
            t9Tab.setSelected(false);
            fullTab.setSelected(true);
            setKeyboard(1);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Focus arriving from the right goes to the backspace button of the visible keyboard.
        if (gainFocus && direction == FOCUS_LEFT) {
            requestBackspaceFocus();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            view.bringToFront();

            final float scale = 1.1F;
            view.animate().scaleX(scale).scaleY(scale)
                    .setDuration(200L).start();

            if (focusHelper != null) {
                focusHelper.show();
                focusHelper.scrollToView(view, scale, 0, 0, true);
            }
        } else {
            view.animate().scaleX(1.0F).scaleY(1.0F)
                    .setDuration(200L).start();
        }
    }

    public void requestBackspaceFocus() {
        if (t9Keyboard.getVisibility() == VISIBLE) {
            t9Keyboard.setBackspaceFocus();
        } else if (fullKeyboard.getVisibility() == VISIBLE) {
            fullKeyboard.setBackspaceFocus();
        }
    }

    public boolean hasAnyFocus() {
        return t9Keyboard.hasAnyFocus() || fullKeyboard.hasAnyFocus()
                || t9Tab.hasFocus() || fullTab.hasFocus();
    }

	public void refreshInputText() {
		// The help hint shows only while the query is empty.
		if (inputBuffer.length() > 0) {
			searchHelp.setVisibility(GONE);
		} else {
			searchHelp.setVisibility(VISIBLE);
		}
		
		searchText.setText(inputBuffer.toString());
	}

	@Override
	public void onLoadMessage(String msg) {
		inputBuffer.append(msg);
		refreshInputText();
		// The listener always receives the whole query, not just the appended piece.
		keyChangeListener.append(inputBuffer.toString());
	}

	@Override
	public void onLoadStart() {
		// Removes the last character, for example "ABC" becomes "AB"; the listener is called even
		// when the query was already empty.
		if (inputBuffer.length() > 0) {
			inputBuffer.deleteCharAt(inputBuffer.length()-1);
			refreshInputText();
		}
		keyChangeListener.clear();
	}

	@Override
	public void onLoadEnd() {
		// Empties the whole query; the listener is told even if there was nothing to clear.
		if (inputBuffer.length() > 0) {
			inputBuffer.delete(0, inputBuffer.length());
			refreshInputText();
		}
		keyChangeListener.delete();
	}

	/**
	 * Replaces the query with the given text and reports it as one append of the full string.
	 */
	public void setInput(String input) {
		if (inputBuffer.length() > 0) {
			inputBuffer.delete(0, inputBuffer.length());
		}
		inputBuffer.append(input);
		refreshInputText();
		keyChangeListener.append(inputBuffer.toString());
	}

    public interface KeyChangeListener {
        void delete();
        void append(String input);
        void clear();
    }
}
