/*
 * Download item view using the lottery item dimensions. initViews passes the item, icon and text
 * sizes to the parent's layoutViews, and the constructor then makes the inherited tag view square.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.velbeno.store.AppResourceIds;

public class TopicAppItemView extends DownloadItemView {

    public TopicAppItemView(Context context) {
        super(context);
        // Runs after the parent constructor has set up tagView. The cast requires its layout
        // params to be RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_tag_wh);
        // Height copies width, so the tag stays square.
        params.height = params.width;
        tagView.setLayoutParams(params);
    }
    
    @Override
    protected void initViews(Context context) {
        // Passes, in order, the item width and height, icon width and height, text height and text
        // size, all as pixel dimensions.
        super.layoutViews(
                context,
                getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_width),
                getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_height),
                getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_icon_width),
                getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_icon_height),
                getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_text_height),
                getResources().getDimensionPixelSize(AppResourceIds.DimenRes.lottery_app_item_text_size)
        );
    }

}
