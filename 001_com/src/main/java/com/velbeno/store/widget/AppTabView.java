/*
 * A two-tab toggle steered by D-pad keys, clicks and focus, keeping focusIndex for the tab under
 * the cursor and selectedIndex for the chosen tab, which is drawn with its text plus a trailing
 * icon. With selectType 0 a left or right key selects the tab it reaches and notifies
 * OnTabSelectedListener; with any other selectType keys only move the highlight and center, enter
 * or a click selects through onClick. Moves, selection changes and focus gains report the target
 * tab to OnMoveToListener, while setSelectedItem changes selection silently.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.store.AppResourceIds.DimenRes;
import com.velbeno.store.AppResourceIds.DrawableRes;
import com.velbeno.store.AppResourceIds.LayoutIds;
import com.velbeno.store.AppResourceIds.ViewIds;
import com.velbeno.ui.listener.OnMoveToListener;

public class AppTabView extends RelativeLayout implements View.OnClickListener {
    private StyledTextView leftTab, rightTab;
    private String leftText, rightText;
    /**
     * Tab under the D-pad cursor, 0 for left and 1 for right; it can differ from selectedIndex
     * when selectType is not 0.
     */
    private int focusIndex = 0;
    /**
     * Chosen tab: 0 means left, and setText and onFocusChanged treat any other value as right.
     */
    private int selectedIndex = 0;
    private BitmapDrawable selectedIcon;
    private OnMoveToListener moveToListener;
    private OnTabSelectedListener tabSelectedListener;
    /**
     * 0 makes arrow keys select the tab they move to; any other value lets them move only the
     * highlight.
     */
    private int selectType = 0;

    public interface OnTabSelectedListener {
        public void onTabSelected(int index);
    }

    public AppTabView(Context context) {
        super(context);
        initView(context);
    }

    public AppTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void setOnMoveToListener(OnMoveToListener listener) {
        this.moveToListener = listener;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    private void initView(Context context) {
        inflate(context, LayoutIds.app_tab_view, this);

        leftTab = (StyledTextView) findViewById(ViewIds.tv_left);
        leftTab.setOnClickListener(this);
        leftTab.setBackgroundResource(DrawableRes.category_sort_bytime_button_bg);

        rightTab = (StyledTextView) findViewById(ViewIds.tv_right);
        rightTab.setOnClickListener(this);
        rightTab.setBackgroundResource(DrawableRes.category_sort_byhot_button_bg);

        // Decoded once and shared by both tabs; bounds are set because ImageSpan draws a drawable
        // at its bounds, which start empty.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                DrawableRes.sort_category_select);
        selectedIcon = new BitmapDrawable(getResources(), bitmap);

        int imageWidth = getResources().getDimensionPixelSize(
                DimenRes.sort_imageview_size);
        selectedIcon.setBounds(0, 0, imageWidth, imageWidth);

        // Runs after the icon has bounds, since setText adds the icon width to each tab's width.
        setText(leftTab.getText().toString(), rightTab.getText().toString());

        setFocusable(true);
    }

    public void setText(String left, String right) {
        leftText = left;
        rightText = right;

        // both tabs get the width of the wider text plus the selection icon
        char space = ' ';
        // Each width is the measured text plus the space updateTab puts before the icon, plus
        // padding: texts of 80 and 100 px with 10 px padding each side and a 24 px icon give 100
        // and 120, so both tabs become 144 px wide.
        int leftWidth = (int) leftTab.getPaint().measureText("" + left + space)
                + leftTab.getPaddingLeft() + leftTab.getPaddingRight();

        int rightWidth = (int) rightTab.getPaint().measureText(
                "" + right + space)
                + rightTab.getPaddingLeft() + rightTab.getPaddingRight();

        int width = selectedIcon.getBounds().width() + Math.max(leftWidth, rightWidth);

        ViewGroup.LayoutParams leftParams = leftTab.getLayoutParams();
        leftParams.width = width;
        leftTab.setLayoutParams(leftParams);

        ViewGroup.LayoutParams rightParams = rightTab.getLayoutParams();
        rightParams.width = width;
        rightTab.setLayoutParams(rightParams);

        // Renders the tab given by selectedIndex as selected. selectedIndex is not changed here.
        updateTab(leftTab, left, selectedIndex == 0);
        updateTab(rightTab, right, selectedIndex != 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled here; key-up and other keys go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left acts only from the right tab; from the left tab the event falls through to
                // super, so focus can leave this view to the left.
                if (focusIndex == 1) {
                    focusIndex = 0;
                    if (selectType == 0) {
                        selectedIndex = 0;
                        updateTab(leftTab, leftText, true);
                        updateTab(rightTab, rightText, false);
                        if (tabSelectedListener != null) {
                            tabSelectedListener.onTabSelected(selectedIndex);
                        }
                    } else {
                        // Only the highlight moves; selectedIndex, the icon and the selection
                        // listener stay as they were until center, enter or a click.
                        leftTab.setSelected(true);
                        rightTab.setSelected(false);
                    }

                    if (moveToListener != null) {
                        moveToListener.onMoveTo(leftTab, 1.0f, 0, 0, true);
                    }

                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // From the right tab this does nothing, yet the key is still consumed below, so
                // focus cannot leave to the right.
                if (focusIndex == 0) {
                    focusIndex = 1;
                    if (selectType == 0) {
                        selectedIndex = 1;
                        updateTab(leftTab, leftText, false);
                        updateTab(rightTab, rightText, true);
                        if (tabSelectedListener != null) {
                            tabSelectedListener.onTabSelected(selectedIndex);
                        }
                    } else {
                        leftTab.setSelected(false);
                        rightTab.setSelected(true);
                    }

                    if (moveToListener != null) {
                        moveToListener.onMoveTo(rightTab, 1.0f, 0, 0, true);
                    }
                }
                // the right key is always consumed
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Acts as a click on the focused tab; if that tab is already selected onClick does
                // nothing, but the key is still consumed.
                onClick(getFocusedView());
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Clicks on the already selected tab are ignored, so listeners hear each change once; here
        // the move listener runs before the selection listener, the reverse of the key path.
        if (view == leftTab && selectedIndex != 0) {
            selectedIndex = 0;
            focusIndex = 0;
            updateTab(leftTab, leftText, true);
            updateTab(rightTab, rightText, false);
            if (moveToListener != null) {
                moveToListener.onMoveTo(leftTab, 1.0f, 0, 0, true);
            }
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(selectedIndex);
            }
        } else if (view == rightTab && selectedIndex != 1) {
            selectedIndex = 1;
            focusIndex = 1;
            updateTab(leftTab, leftText, false);
            updateTab(rightTab, rightText, true);
            if (moveToListener != null) {
                moveToListener.onMoveTo(rightTab, 1.0f, 0, 0, true);
            }
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(selectedIndex);
            }
        }
    }

    /**
     * Focusability follows visibility: INVISIBLE and GONE both make the view unfocusable, so D-pad
     * focus skips a hidden tab bar.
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
        // On gaining focus the cursor jumps to the selected tab, so key moves start from the
        // selection whatever focusIndex held before.
        if (gainFocus) {
            if (selectedIndex == 0) {
                focusIndex = 0;
                leftTab.setSelected(true);
                rightTab.setSelected(false);
                if (moveToListener != null) {
                    moveToListener.onMoveTo(leftTab, 1.0f, 0, 0, true);
                }
            } else {
                focusIndex = 1;
                leftTab.setSelected(false);
                rightTab.setSelected(true);
                if (moveToListener != null) {
                    moveToListener.onMoveTo(rightTab, 1.0f, 0, 0, true);
                }
            }
        } else {
            // On losing focus the highlight returns to the selected tab, undoing a highlight moved
            // while selectType was not 0; focusIndex is set again on the next gain.
            if (selectedIndex == 0) {
                leftTab.setSelected(true);
                rightTab.setSelected(false);
            } else {
                leftTab.setSelected(false);
                rightTab.setSelected(true);
            }
        }
    }

    /**
     * A selected tab shows its text, a space and a four-character placeholder fully covered by the
     * ImageSpan, so the icon takes the placeholder's place; an unselected tab shows the plain
     * text.
     */
    private void updateTab(TextView tab, String text, boolean selected) {
        if (selected) {
            tab.setSelected(true);
            ImageSpan imgSpan = new ImageSpan(selectedIcon,
                    ImageSpan.ALIGN_BASELINE);
            SpannableString spanString = new SpannableString("icon");
            spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            tab.setText(text + " ");
            tab.append(spanString);
        } else {
            tab.setSelected(false);
            tab.setText(text);
        }
    }

    private View getFocusedView() {
        return (focusIndex == 0) ? leftTab : rightTab;
    }

    /**
     * Sets both indices and redraws the tabs without calling either listener; 0 selects left and
     * any other value right. The stored texts exist already because initView calls setText.
     */
    public void setSelectedItem(int pos) {
        selectedIndex = pos;
        focusIndex = pos;
        if (pos == 0) {
            updateTab(leftTab, leftText, true);
            updateTab(rightTab, rightText, false);
        } else {
            updateTab(leftTab, leftText, false);
            updateTab(rightTab, rightText, true);
        }
    }
}
