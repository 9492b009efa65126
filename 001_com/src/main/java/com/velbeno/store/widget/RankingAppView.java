/*
 * Draws one row of a ranking list: a position badge, the app name and an optional icon loaded
 * through Fresco. setOrder stores the zero-based rank, which then drives the badge, the
 * alternating row shade and, in setHasFoucs, the name colour when unfocused. setIconUrl loads the
 * icon and clearIcon releases it.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.utils.CommonUtils;

public class RankingAppView extends RelativeLayout {
    private SimpleDraweeView icon;
    private TextView nameText;
    private TextView orderText;

    private int iconSize;

    private Uri iconUri;

    private int order;

    /**
     * When showIcon is false the icon is set to GONE, so it takes no space in the row.
     */
    public RankingAppView(Context context, boolean showIcon) {
        super(context);

        inflate(context, AppResourceIds.LayoutIds.item_ranking_app, this);

        int width = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.width_item_ranking_app);
        int height = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.height_item_ranking_app);
        iconSize = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.width_item_ranking_app_icon);

        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        setLayoutParams(lp);

        icon = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.draweeview_app_icon);
        nameText = (TextView) findViewById(AppResourceIds.ViewIds.tv_app_name);
        orderText = (TextView) findViewById(AppResourceIds.ViewIds.tv_order);

        if(showIcon) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    public void setName(String name) {
        nameText.setText(name == null? "" : name);
    }

    public void setOrder(int order) {
        this.order = order;
        // Ranks 0, 1 and 2 each get their own badge and all other ranks share one. The number
        // shown is one-based, so order 0 displays 1.
        if(order == 0) {
            orderText.setBackgroundResource(AppResourceIds.DrawableRes.ranking_1_flag);
        }else if(order == 1) {
            orderText.setBackgroundResource(AppResourceIds.DrawableRes.ranking_2_flag);
        }
        else if(order == 2) {
            orderText.setBackgroundResource(AppResourceIds.DrawableRes.ranking_3_flag);
        }
        else {
            orderText.setBackgroundResource(AppResourceIds.DrawableRes.ranking_n_flag);
        }
        orderText.setText(String.valueOf(order + 1));

        // Odd ranks get a translucent white background and even ranks a transparent one, which
        // shades every other row.
        if(order % 2 == 1) {
            setBackgroundColor(0x0dffffff);
        } else {
            setBackgroundColor(0x00000000);
        }
    }

    public void setHasFoucs(boolean has) {
        if(has) {
            nameText.setTextColor(0xfff1f1f1);
        } else {
            // When unfocused, only rows after the top three drop to the default resource colour;
            // the top three keep the same light colour as focused rows.
            if(order > 2) {
                nameText.setTextColor(getResources().getColor(AppResourceIds.ColorIds.item_text_default));
            } else {
                nameText.setTextColor(0xfff1f1f1);
            }
        }
    }

    public void setIconUrl(String iconUrl) {
        // The tag marks that the placeholder is already set, so later calls only change the image.
        // clearIcon sets its own placeholder without touching this tag.
        if("setted".equals(icon.getTag()) == false) {
            // only once
            icon.setTag("setted");
            Drawable iconDefault = new DefaultImageDrawable(
                    getContext());
            icon.getHierarchy().setPlaceholderImage(iconDefault);
        }

        iconUri = com.facebook.common.util.UriUtil.parseUriOrNull(iconUrl);
        // Requests the image at the square iconSize read in the constructor.
        CommonUtils.resizeImage(icon, iconUri, iconSize, iconSize);
    }

    public void clearIcon() {
        // clear icon
        com.facebook.drawee.generic.GenericDraweeHierarchy iconHierarchy = icon.getHierarchy();
        iconHierarchy.reset();
        Drawable iconDefault = new DefaultImageDrawable(
                getContext());
        iconHierarchy.setPlaceholderImage(iconDefault);
        // A null URI clears the image, then the last loaded URI is evicted from Fresco's memory
        // cache. iconUri is kept, so a second call evicts it again.
        icon.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull((String) null));
        if(iconUri != null) {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromMemoryCache(iconUri);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Marquee scrolling on the name runs only while the row is selected.
        if (selected) {
            nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            nameText.setEllipsize(null);
        }
    }
}
