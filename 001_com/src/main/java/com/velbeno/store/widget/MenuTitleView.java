/*
 * Header bar holding a styled text in which a highlight substring is drawn in the common highlight
 * color. When the application reports touch input, init hides the bar and setVisibility ignores
 * VISIBLE from then on, so the bar stays hidden. Other visibility values always pass through.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;

public class MenuTitleView extends RelativeLayout {

    private StyledTextView searchTextView;

    public MenuTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MenuTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuTitleView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResourceIds.LayoutIds.menu_title_view, this, true);
        searchTextView = (StyledTextView) findViewById(AppResourceIds.ViewIds.search_text);

        if (BaseApplication.getInstance().isTouchEnabled()) {
            setVisibility(View.GONE);
        }
    }

    public void setText(String text, String highLight) {
        searchTextView.setText(text);
        searchTextView.setPartTextColor(getResources().getColor(AppResourceIds.ColorIds.common_highlight), highLight);
    }

    /**
     * Both arguments are string resource ids; the highlight id is resolved to its string before it
     * is passed on.
     */
    public void setText(int text, int highLight) {
        searchTextView.setText(text);
        searchTextView.setPartTextColor(getResources().getColor(AppResourceIds.ColorIds.common_highlight), getResources().getString(highLight));
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && BaseApplication.getInstance().isTouchEnabled()) {
            return;
        } else {
            super.setVisibility(visibility);
        }
    }
}
