/*
 * Adds a check-mark image to the download item view, inflated onto the parent's layout, so a list
 * entry can show whether it is selected. Callers toggle the image's visibility and checked
 * drawable, and can hide the parent's progress bar.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.velbeno.store.AppResourceIds;

public class ApkDetailItemView extends DownloadDetailItemView {
    private ImageView checkImage;
    
    public ApkDetailItemView(Context context) {
        super(context);
    }
    
    @Override
    protected void initView(Context context) {
        // The parent layout is built first, so the check layout is added on top of it in this same
        // container.
        super.initView(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResourceIds.LayoutIds.item_check_view, this, true);
        checkImage = (ImageView) findViewById(AppResourceIds.ViewIds.item_check_img);
    }
    
    public void hideIndicator() {
        downloadBar.setVisibility(View.GONE);
    }
    
    public void showCheck() {// 显示选择状态图标
        checkImage.setVisibility(View.VISIBLE);
    }
    
    public void hideCheck() {
        checkImage.setVisibility(View.GONE);
    }
    
    /**
     * 设置选择状态图标
     */
    public void setCheck(boolean isCheck) {
        if (isCheck) {
            checkImage.setBackgroundResource(AppResourceIds.DrawableRes.item_checked);
        } else {
            checkImage.setBackgroundResource(AppResourceIds.DrawableRes.item_check_default);
        }
    }
}
