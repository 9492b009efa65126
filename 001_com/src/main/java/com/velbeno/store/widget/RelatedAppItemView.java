/*
 * Gives MetroGridItemView the relative_app_item dimensions. initViews reads the tile and icon
 * sizes, the text bar height and the name text size, then hands all six values to the inherited
 * layoutViews.
 */
package com.velbeno.store.widget;

import android.content.Context;

import com.velbeno.store.AppResourceIds;

public class RelatedAppItemView extends MetroGridItemView {
    
    public RelatedAppItemView(Context context) {
        super(context);
    }
    
    @Override
    protected void initViews(Context context) {
        
        int width = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.relative_app_item_width);
        int height = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.relative_app_item_height);
        int iconWidth = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.relative_app_item_icon_width);
        int iconHeight = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.relative_app_item_icon_height);
        int barHeight = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.relative_app_item_text_height);
        int textSize = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.relative_app_item_name_text_size);
        
        // All six values are pixel sizes from getDimensionPixelSize, rounded for the current
        // display density.
        layoutViews(context, width, height, iconWidth, iconHeight, barHeight, textSize);
    }
}
