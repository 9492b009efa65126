/*
 * Menu row for a MetroRecyclerView list: it inflates an icon and a label, sizes itself from two
 * dimension resources, and reacts to selection and focus through setSelected. Selection turns the
 * label's marquee on or off, and focus picks one of two text color selectors. For the rows at
 * positions 0 and 1, focus also swaps the icon between its focused and unfocused drawables.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.store.AppResourceIds;
import com.velbeno.ui.MetroRecyclerView;

public class MenuItemView extends RelativeLayout implements MetroRecyclerView.SelectableItem {

    protected ImageView iconView;

    protected TextView textView;

    private int position;

    public MenuItemView(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResourceIds.LayoutIds.app_list_menu_item, this, true);
        int width = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.app_list_left_list_item_width);
        int height = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.app_list_left_list_item_height);
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        setLayoutParams(layoutParams);
        textView = (TextView) findViewById(AppResourceIds.ViewIds.menu_text);
        iconView = (ImageView) findViewById(AppResourceIds.ViewIds.menu_img);
    }

    /**
     * Must be set before setSelected for the icon swap to work; only positions 0 and 1 have icon
     * drawables, and any other position keeps the icon it already has.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setSelected(boolean selected, boolean hasFocus) {
        if (selected) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            textView.setEllipsize(null);
        }
        if (hasFocus) {
            textView.setTextColor(getResources().getColorStateList(AppResourceIds.DrawableRes.metro_grid_item_text_selector));
        } else {
            textView.setTextColor(getResources().getColorStateList(AppResourceIds.DrawableRes.metro_grid_item_text_selector2));
        }
        // The icon is swapped only while it is visible, so a row with a hidden icon is left as it
        // is.
        if (iconView.getVisibility() == View.VISIBLE) {
            if (hasFocus) {
                if (this.position == 0) {
                    iconView.setBackgroundResource(AppResourceIds.DrawableRes.menu_icon_search_selector);
                } else if (this.position == 1) {
                    iconView.setBackgroundResource(AppResourceIds.DrawableRes.menu_icon_allapp_selector);
                }
            } else {
                if (this.position == 0) {
                    iconView.setBackgroundResource(AppResourceIds.DrawableRes.menu_icon_search_unfocus);
                } else if (this.position == 1) {
                    iconView.setBackgroundResource(AppResourceIds.DrawableRes.menu_icon_allapp_unfocus);
                }
            }
        }
    }

    /**
     * Sets the image as a background, the same slot setSelected swaps, so a later focus change at
     * position 0 or 1 replaces it.
     */
    public void setImage(int id) {
        iconView.setBackgroundResource(id);
    }

    public void setImageVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setName(String name) {
        textView.setText(name == null ? "" : name);
    }
}
