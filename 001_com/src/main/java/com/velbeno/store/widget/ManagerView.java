/*
 * Compound view that inflates its own layout, sets a fixed background and keeps references to a
 * title, a number and a button label. Each setFor method switches the title and button label to
 * one matching pair of string resources, and setNumber fills in the count; the mode and the count
 * are set separately.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.store.AppResourceIds;

public class ManagerView extends RelativeLayout {

    private TextView titleView;
    private TextView numberView;
    private TextView functionView;

    public ManagerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ManagerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ManagerView(final Context context) {
        super(context);
        init(context);
    }

    /**
     * All three constructors call this, and every setter uses the views found here, so it must run
     * first; calling it again would inflate a second copy of the layout into this view.
     */
    public void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResourceIds.LayoutIds.manager_view, this, true);
        setBackgroundResource(AppResourceIds.DrawableRes.manager_view_bg);
        titleView = (TextView) findViewById(AppResourceIds.ViewIds.title);
        numberView = (TextView) findViewById(AppResourceIds.ViewIds.number);
        functionView = (TextView) findViewById(AppResourceIds.ViewIds.function);
    }

    public void setForUpdate() {
        titleView.setText(AppResourceIds.StringIds.manager_view_update_title);
        functionView.setText(AppResourceIds.StringIds.manager_view_update_btn);
    }

    public void setForDownload() {
        titleView.setText(AppResourceIds.StringIds.manager_view_download_title1);
        functionView.setText(AppResourceIds.StringIds.manager_view_download_btn1);
    }

    public void setForDownload2() {
        titleView.setText(AppResourceIds.StringIds.manager_view_download_title2);
        functionView.setText(AppResourceIds.StringIds.manager_view_download_btn2);
    }

    public void setForApkManager() {
        titleView.setText(AppResourceIds.StringIds.manager_view_apk_title1);
        functionView.setText(AppResourceIds.StringIds.manager_view_apk_btn1);
    }

    public void setForApkManager2() {
        titleView.setText(AppResourceIds.StringIds.manager_view_apk_title2);
        functionView.setText(AppResourceIds.StringIds.manager_view_apk_btn2);
    }

    /**
     * String.valueOf is needed because setText with a plain int is read as a string resource id.
     */
    public void setNumber(int number) {
        numberView.setText(String.valueOf(number));
    }
}
