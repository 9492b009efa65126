/*
 * Panel that shows a fixed uninstall title and a count. Each constructor calls initView once,
 * which inflates the layout into this view, sets the background and title, and keeps the number
 * view for setNumber.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeno.store.AppResourceIds;

public class UninstallManagerView extends RelativeLayout {
    
    private TextView titleView;
    private TextView numberView;

    public UninstallManagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public UninstallManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UninstallManagerView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated children belong to this layout, so the findViewById
        // calls below can find them.
        layoutInflater.inflate(AppResourceIds.LayoutIds.uninstall_manager_view, this, true);
        setBackgroundResource(AppResourceIds.DrawableRes.manager_view_bg);
        titleView = (TextView) findViewById(AppResourceIds.ViewIds.title);
        numberView = (TextView) findViewById(AppResourceIds.ViewIds.number);
        // setText with an int looks up a string resource.
        titleView.setText(AppResourceIds.StringIds.manager_view_uninstall_title);
    }
    
    public void setNumber(int number) {
        // The count goes through String.valueOf because setText(int) would read it as a resource
        // id.
        numberView.setText(String.valueOf(number));
    }

}
