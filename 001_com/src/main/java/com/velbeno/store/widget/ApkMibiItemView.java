/*
 * Variant of the app grid item that labels an entry with an amount, drawn as a corner-ribbon
 * placeholder on the inherited cornerTagView.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.bean.ApkDownloadInfo;

public class ApkMibiItemView extends AppDetailItemView {

    private int tagTextColor = Color.WHITE;
    private int tagBackgroundColor = 0xfff55858;
    private int tagTextSize = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_tag_text_size);
    
    public ApkMibiItemView(Context context) {
        super(context);
    }

    /**
     * The entry's position picks which field carries the amount: 0 reads getProgress, 1 reads
     * getTotal, 2 reads getState, and any other position clears the tag.
     */
    public void setMibiTag(ApkDownloadInfo productInfo) {
        if (productInfo.getPosition() == 0) {
            setMibiTag(productInfo.getProgress());
        } else if (productInfo.getPosition() == 1) {
            setMibiTag(productInfo.getTotal());
        } else if (productInfo.getPosition() == 2) {            
            setMibiTag(productInfo.getState());
        } else {
            setMibiTag(0);
        }
    }
    
    private void setMibiTag(int mibi) {
        // An amount of zero or less removes the ribbon. A positive amount is formatted into the
        // lottery_mibi_tip string and drawn with this view's tag colours and text size.
        if (mibi > 0) {
            CornerRibbonDrawable drawable = new CornerRibbonDrawable();
            drawable.setLabel(getResources().getString(AppResourceIds.StringIds.lottery_mibi_tip, mibi), tagTextSize, tagTextColor,
                    tagBackgroundColor);
            cornerTagView.getHierarchy().setPlaceholderImage(drawable);
        } else {
            cornerTagView.getHierarchy().setPlaceholderImage((Drawable) null);
        }
    }
}
