/*
 * Shows a labelled setting row whose value is picked from a fixed string-array of options with the
 * left and right D-pad keys. The constructor reads the icon, label and option array from XML
 * attributes. selectNext, selectPrevious, setSelection and getSelectionIndex all treat the text in
 * selectionText as the current choice; no separate index is stored. dispatchKeyEvent changes that
 * text and reports the new index to the OnSelectionListener, and focus changes scale the row up
 * and back down.
 */
package com.velbeno.store.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbeno.store.AppResourceIds;

import java.util.Arrays;
import java.util.List;

public class PlaySettingItemView extends RelativeLayout {
    protected ImageView iconView;
    private StyledTextView nameText;
    private StyledTextView selectionText;

    /**
     * Options read from the styleable string-array resource; a position in this list is the index
     * reported to the listener.
     */
    private List<String> selections;

    public void setOnChangedListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    private OnSelectionListener listener;

    public PlaySettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResourceIds.LayoutIds.play_setting_item, this, true);

        iconView = (ImageView) findViewById(AppResourceIds.ViewIds.play_setting_item_icon);
        nameText = (StyledTextView) findViewById(AppResourceIds.ViewIds.play_setting_item_name_text);
        selectionText = (StyledTextView) findViewById(AppResourceIds.ViewIds.play_setting_item_selection_text);

        if(attrs != null) {
            // Attributes are read only when the view is inflated with an attribute set, and the
            // TypedArray is recycled once all three values are taken.
            TypedArray array = context.obtainStyledAttributes(attrs, AppResourceIds.StyleableRes.PlaySettingItemView);
            Drawable iconDrawable = array.getDrawable(AppResourceIds.StyleableRes.PlaySettingItemView_play_setting_icon);
            iconView.setBackgroundDrawable(iconDrawable);

            String playSettingName = array.getString(AppResourceIds.StyleableRes.PlaySettingItemView_play_setting_name);
            nameText.setText(playSettingName);

            int selectionId = array.getResourceId(AppResourceIds.StyleableRes.PlaySettingItemView_play_setting_selection, 0);
            String[] temp = getResources().getStringArray(selectionId);
            selections = Arrays.asList(temp);

            array.recycle();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        // Gaining focus scales the row from 1.0 to 1.05 over 200 ms and losing it scales back.
        // bringToFront keeps the enlarged row drawn above its siblings so they do not cover its
        // edges.
        if(gainFocus) {
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.05f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.05f));
            anim.setDuration(200);
            anim.start();
            bringToFront();
        } else {
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("scaleX", 1.05f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.05f, 1.0f));
            anim.setDuration(200);
            anim.start();
        }
        // The selected state follows focus, so selector drawables in the inflated layout can react
        // to it.
        setSelected(gainFocus);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        // Only key-down events change the option, so one press moves one step; key-up events and
        // other keys go to the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The listener is told, and the event consumed, only when the option actually
                    // changed; an unchanged press falls through to normal focus navigation.
                    if(selectPrevious()) {
                        handled = true;
                        if (listener != null) {
                            listener.onSelected(getSelectionIndex());
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(selectNext()) {
                        handled = true;
                        if (listener != null) {
                            listener.onSelected(getSelectionIndex());
                        }
                    }

                    break;
            default:
                break;
            }
        }

        return handled ? true : super.dispatchKeyEvent(event);
    }

    public CharSequence getSelection() {
        return selectionText.getText();
    }

    public int getSelectionIndex() {
        // List.indexOf compares with equals and gives -1 when no option matches the shown text.
        return selections.indexOf(selectionText.getText());
    }

    public void setSelection(int index) {
        // An out-of-range index falls back to the first option: with three options,
        // setSelection(5) shows option 0.
        if (index < 0 || index >= selections.size()) {
            index = 0;
        }

        selectionText.setText(selections.get(index));
    }

    // Moves to the next option, wrapping around to the first one.
    private boolean selectNext() {
        boolean changed =false;

        // If the shown text is not an option, current is -1 and the first branch shows option 0.
        int current = selections.indexOf(String.valueOf(selectionText.getText()));
        if(current < selections.size() - 1) {
            selectionText.setText(selections.get(current + 1));
            changed = true;
        } else if(current == selections.size() - 1) {
            selectionText.setText(selections.get(0));
            changed = true;
        }

        return changed;
    }

    // Moves to the previous option, wrapping around to the last one.
    private boolean selectPrevious() {
        boolean changed =false;

        // If the shown text is not an option, current is -1, neither branch runs and false is
        // returned; with three options, index 0 wraps to index 2.
        int current = selections.indexOf(String.valueOf(selectionText.getText()));
        if(current > 0) {
            selectionText.setText(selections.get(current - 1));
            changed = true;
        } else if(current == 0) {
            selectionText.setText(selections.get(selections.size() - 1));
            changed = true;
        }

        return changed;
    }

    /**
     * Receives the new option index after a D-pad key changes the selection; setSelection does not
     * call it.
     */
    public interface OnSelectionListener {
        void onSelected(int index);
    }

}
