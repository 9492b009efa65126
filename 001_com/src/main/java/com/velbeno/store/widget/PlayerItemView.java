/*
 * Builds a fixed-size grid tile with an icon, a name and a status flag, inflated from
 * player_item_view. setTag asks InstallHelper whether a package is installed and at which version,
 * then picks the flag image from that. setSelected turns the name's marquee scrolling on and off.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds;

public class PlayerItemView extends RelativeLayout {
    protected SimpleDraweeView iconView;
    protected TextView nameText;

    protected SimpleDraweeView flagView;
    private int iconWidth;

    public PlayerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    public PlayerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerItemView(Context context) {
        this(context, null, 0);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResourceIds.LayoutIds.player_item_view, this, true);

        flagView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.item_flag_view);
        iconView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.item_drawee_view);
        nameText = (TextView) findViewById(AppResourceIds.ViewIds.item_name);

        iconWidth = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.metro_grid_item_common_icon_width);

        // The tile sets its own size from dimension resources and does not rely on the caller's
        // layout params.
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(getResources()
                .getDimensionPixelSize(AppResourceIds.DimenRes.player_item_width), getResources()
                .getDimensionPixelSize(AppResourceIds.DimenRes.player_item_height));
        setLayoutParams(params);
    }

    @Override
    public void setSelected(boolean selected) {
        // Marquee scrolling runs only while the tile is selected. super.setSelected passes the
        // state on to the child views, which the name's marquee needs in order to scroll.
        if (selected) {
            nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            nameText.setEllipsize(null);
        }

        super.setSelected(selected);
    }

    public void setName(String name) {
        nameText.setText(name == null ? "" : name);
    }

    /**
     * This overloads View.setTag and does not replace it, since its parameters differ. An
     * installed version lower than versionCode shows the update flag, for example installed 3
     * against 5. An equal or newer install shows the installed flag, and a missing package clears
     * the flag with a null URI.
     */
    public void setTag(String packname, int versionCode) {
        if (InstallHelper.isInstalled(getContext(), packname)) {
            if (InstallHelper.getInstalledVersionCode(getContext(), packname) < versionCode) {
                flagView.setImageURI(com.facebook.common.util.UriUtil
                        .parseUriOrNull("res:///" + AppResourceIds.DrawableRes.tag_update));
            } else {
                flagView.setImageURI(com.facebook.common.util.UriUtil
                        .parseUriOrNull("res:///" + AppResourceIds.DrawableRes.tag_intalled));
            }
        } else {
            flagView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull((String) null));
        }
    }
}
