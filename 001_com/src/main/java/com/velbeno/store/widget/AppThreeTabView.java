/*
 * A three-tab toggle with left, middle and right at indices 0, 1 and 2, steered by D-pad keys,
 * clicks and focus like AppTabView, but marking the selected tab only by its selected state, with
 * no icon or width sizing. focusIndex is the tab under the cursor and selectedIndex the chosen
 * one. With selectType 0 each left or right step selects the tab it reaches and notifies
 * ThreeTabSelectedListener; otherwise a step only moves the highlight and center, enter or a click
 * selects. Steps, selection changes by click and focus gains report the target tab to
 * OnMoveToListener, while setSelectedItem changes selection without notifying either listener.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.store.AppResourceIds.DrawableRes;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.ui.listener.OnMoveToListener;

public class AppThreeTabView extends RelativeLayout implements View.OnClickListener {
    private StyledTextView leftTab, rightTab, middleTab;
    private String leftText, rightText, middleText;
    /**
     * Tab under the cursor, 0 to 2; onFocusChanged resets it from selectedIndex whenever focus
     * arrives.
     */
    private int focusIndex = 0;
    /**
     * Chosen tab: 0 is left, 1 middle, and setText, onFocusChanged and setSelectedItem treat any
     * other value as right.
     */
    private int selectedIndex = 0;
    private OnMoveToListener moveToListener;
    private ThreeTabSelectedListener tabSelectedListener;
    /**
     * 0 makes arrow keys select the tab they reach; any other value makes them move only the
     * highlight.
     */
    private int selectType = 0;
    public static final String[] TABS = { "week", "month", "all" };

    public interface ThreeTabSelectedListener {
        public void onTabSelected(int index);
    }

    public AppThreeTabView(Context context) {
        super(context);
        initView(context);
    }

    public AppThreeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppThreeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnTabSelectedListener(ThreeTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void setOnMoveToListener(OnMoveToListener listener) {
        this.moveToListener = listener;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    private void initView(Context context) {
        // Inflated into this view, so the three tabs become children that the findViewById calls
        // below look up by id.
        inflate(context, LayoutIds.app_three_tab_view, this);

        leftTab = (StyledTextView) findViewById(ViewIds.tv_left);
        leftTab.setOnClickListener(this);
        leftTab.setBackgroundResource(DrawableRes.category_sort_bytime_button_bg);

        middleTab = (StyledTextView) findViewById(ViewIds.tv_middle);
        middleTab.setOnClickListener(this);
        middleTab.setBackgroundResource(DrawableRes.category_sort_by_button_nocorner_bg);

        rightTab = (StyledTextView) findViewById(ViewIds.tv_right);
        rightTab.setOnClickListener(this);
        rightTab.setBackgroundResource(DrawableRes.category_sort_byhot_button_bg);

        // The initial texts come from the inflated layout and are stored here, since every later
        // updateTab call reuses the saved strings.
        setText(leftTab.getText().toString(), middleTab.getText().toString(),
                rightTab.getText().toString());

        setFocusable(true);
    }

    /**
     * Renders the tab given by selectedIndex as selected. selectedIndex is not changed and tab
     * widths stay as laid out.
     */
    public void setText(String left, String middle, String right) {
        leftText = left;
        middleText = middle;
        rightText = right;
        updateTab(leftTab, left, selectedIndex == 0);
        updateTab(middleTab, middle, selectedIndex == 1);
        // The right tab counts as selected for any index other than 0 or 1, e.g. 2 or an
        // out-of-range 5.
        updateTab(rightTab, right, selectedIndex != 0 && selectedIndex != 1);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled; key-up and other keys go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left steps 2 to 1 and 1 to 0; from 0 the event falls through to super, so focus
                // can leave to the left.
                if (focusIndex == 2) {
                    focusIndex = 1;
                    // With selectType 0 the step selects: tab states update first, then the
                    // selection listener runs, then the move listener.
                    if (selectType == 0) {
                        selectedIndex = 1;
                        updateTab(leftTab, leftText, false);
                        updateTab(middleTab, middleText, true);
                        updateTab(rightTab, rightText, false);
                        if (tabSelectedListener != null) {
                            tabSelectedListener.onTabSelected(selectedIndex);
                        }
                    } else {
                        // Otherwise only the highlight moves; selectedIndex and the selection
                        // listener stay unchanged until center, enter or a click picks the focused
                        // tab.
                        leftTab.setSelected(false);
                        middleTab.setSelected(true);
                        rightTab.setSelected(false);
                    }
                    if (moveToListener != null) {
                        moveToListener.onMoveTo(middleTab, 1.0f, 0, 0, true);
                    }
                    return true;
                } else if (focusIndex == 1) {
                    focusIndex = 0;
                    if (selectType == 0) {
                        selectedIndex = 0;
                        updateTab(leftTab, leftText, true);
                        updateTab(middleTab, middleText, false);
                        updateTab(rightTab, rightText, false);
                        if (tabSelectedListener != null) {
                            tabSelectedListener.onTabSelected(selectedIndex);
                        }
                    } else {
                        leftTab.setSelected(true);
                        middleTab.setSelected(false);
                        rightTab.setSelected(false);
                    }
                    if (moveToListener != null) {
                        moveToListener.onMoveTo(leftTab, 1.0f, 0, 0, true);
                    }
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right steps 0 to 1 and 1 to 2; from 2 nothing changes, yet the key is still
                // consumed.
                if (focusIndex == 0) {
                    focusIndex = 1;
                    if (selectType == 0) {
                        selectedIndex = 1;
                        updateTab(leftTab, leftText, false);
                        updateTab(middleTab, middleText, true);
                        updateTab(rightTab, rightText, false);
                        if (tabSelectedListener != null) {
                            tabSelectedListener.onTabSelected(selectedIndex);
                        }
                    } else {
                        leftTab.setSelected(false);
                        middleTab.setSelected(true);
                        rightTab.setSelected(false);
                    }
                    if (moveToListener != null) {
                        moveToListener.onMoveTo(middleTab, 1.0f, 0, 0, true);
                    }
                    return true;
                } else if (focusIndex == 1) {
                    focusIndex = 2;
                    if (selectType == 0) {
                        selectedIndex = 2;
                        updateTab(leftTab, leftText, false);
                        updateTab(middleTab, middleText, false);
                        updateTab(rightTab, rightText, true);
                        if (tabSelectedListener != null) {
                            tabSelectedListener.onTabSelected(selectedIndex);
                        }
                    } else {
                        leftTab.setSelected(false);
                        middleTab.setSelected(false);
                        rightTab.setSelected(true);
                    }
                    if (moveToListener != null) {
                        moveToListener.onMoveTo(rightTab, 1.0f, 0, 0, true);
                    }

                    return true;
                }
                // the right key is always consumed
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Acts as a click on the focused tab, which onClick ignores when that tab is
                // already selected.
                onClick(getFocusedView());
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Each branch ignores a click on the tab that is already selected, so listeners hear only
        // real changes; unlike the key path, the move listener runs before the selection listener.
        if (view == leftTab && selectedIndex != 0) {
            selectedIndex = 0;
            focusIndex = 0;
            updateTab(leftTab, leftText, true);
            updateTab(middleTab, middleText, false);
            updateTab(rightTab, rightText, false);
            if (moveToListener != null) {
                moveToListener.onMoveTo(leftTab, 1.0f, 0, 0, true);
            }
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(selectedIndex);
            }
        } else if (view == rightTab && selectedIndex != 2) {
            selectedIndex = 2;
            focusIndex = 2;
            updateTab(leftTab, leftText, false);
            updateTab(middleTab, middleText, false);
            updateTab(rightTab, rightText, true);
            if (moveToListener != null) {
                moveToListener.onMoveTo(rightTab, 1.0f, 0, 0, true);
            }
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(selectedIndex);
            }
        } else if (view == middleTab && selectedIndex != 1) {
            selectedIndex = 1;
            focusIndex = 1;
            updateTab(leftTab, leftText, false);
            updateTab(middleTab, middleText, true);
            updateTab(rightTab, rightText, false);
            if (moveToListener != null) {
                moveToListener.onMoveTo(middleTab, 1.0f, 0, 0, true);
            }
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(selectedIndex);
            }
        }
    }

    /**
     * Focusability follows visibility, so INVISIBLE and GONE both take the tab bar out of D-pad
     * focus.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            setFocusable(true);
        } else {
            setFocusable(false);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On gaining focus the cursor jumps to the selected tab; any index other than 0 or 1 maps
        // to the right tab with focusIndex 2.
        if (gainFocus) {
            if (selectedIndex == 0) {
                focusIndex = 0;
                leftTab.setSelected(true);
                middleTab.setSelected(false);
                rightTab.setSelected(false);
                if (moveToListener != null) {
                    moveToListener.onMoveTo(leftTab, 1.0f, 0, 0, true);
                }
            } else if (selectedIndex == 1) {
                focusIndex = 1;
                leftTab.setSelected(false);
                middleTab.setSelected(true);
                rightTab.setSelected(false);
                if (moveToListener != null) {
                    moveToListener.onMoveTo(middleTab, 1.0f, 0, 0, true);
                }
            } else {
                focusIndex = 2;
                leftTab.setSelected(false);
                middleTab.setSelected(false);
                rightTab.setSelected(true);
                if (moveToListener != null) {
                    moveToListener.onMoveTo(rightTab, 1.0f, 0, 0, true);
                }
            }
        } else {
            // On losing focus the highlight returns to the selected tab, undoing a highlight moved
            // while selectType was not 0; the next gain sets focusIndex again.
            if (selectedIndex == 0) {
                leftTab.setSelected(true);
                middleTab.setSelected(false);
                rightTab.setSelected(false);
            } else if (selectedIndex == 1) {
                focusIndex = 1;
                leftTab.setSelected(false);
                middleTab.setSelected(true);
                rightTab.setSelected(false);
            } else {
                leftTab.setSelected(false);
                middleTab.setSelected(false);
                rightTab.setSelected(true);
            }
        }
    }

    /**
     * No icon is appended here, so selected and unselected tabs get the same plain text and differ
     * only in selected state.
     */
    private void updateTab(TextView tab, String text, boolean selected) {
        if (selected) {
            tab.setSelected(true);
        } else {
            tab.setSelected(false);
        }
        tab.setText(text);
    }

    /**
     * Any focusIndex other than 0 or 1 maps to the right tab.
     */
    private View getFocusedView() {
        return (focusIndex == 0) ? leftTab : (focusIndex == 1) ? middleTab
                : rightTab;
    }

    /**
     * Stores pos as given in both indices and redraws without calling either listener; e.g. 2
     * selects the right tab, and a later left key then steps to the middle.
     */
    public void setSelectedItem(int pos) {
        selectedIndex = pos;
        focusIndex = pos;
        if (pos == 0) {
            updateTab(leftTab, leftText, true);
            updateTab(middleTab, middleText, false);
            updateTab(rightTab, rightText, false);
        } else if (pos == 1) {
            updateTab(leftTab, leftText, false);
            updateTab(middleTab, middleText, true);
            updateTab(rightTab, rightText, false);
        } else {
            updateTab(leftTab, leftText, false);
            updateTab(middleTab, middleText, false);
            updateTab(rightTab, rightText, true);
        }
    }
}
