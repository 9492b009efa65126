/*
 * Fixed-size grid cell for one app, built from an inflated layout whose child views are kept in
 * fields for subclasses. Callers fill it through setters. setTag or setIntalledTag choose between
 * an install-state badge and the download-count text. setLabel and setShortDesc share one text
 * slot. setImage and clearImage manage the Fresco icon and its memory-cache entry. Selection
 * switches the text lines between marquee and end ellipsis.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.utils.CommonUtils;

public class AppDetailItemView extends RelativeLayout {

    private int itemWidth;
    /**
     * Square decode size for the icon, read from resources in initView.
     */
    private int iconSize;
    private int textPadding;

    protected SimpleDraweeView iconView;

    protected SimpleDraweeView tagView;
    protected SimpleDraweeView cornerTagView;
    protected TextView nameView;
    protected TextView detailView;
    protected TextView descView;
    protected TextView downloadTextView;

    /**
     * URI of the last requested icon, kept so that clearImage can evict exactly that entry from
     * the memory cache.
     */
    private Uri imageUri;

    /**
     * Background colours for the short description, used in rotation by list position.
     */
    private static final int[] shortDescColors = { 0xb39b33ab, 0xb3447be1, 0xb3e3773c };

    public AppDetailItemView(Context context) {
        super(context);
        // initView runs from the constructor, so an override in a subclass runs before that
        // subclass's own field initializers.
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResourceIds.LayoutIds.app_detail_item_view, this, true);

        itemWidth = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.app_detail_item_width);
        int itemHeight = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.app_detail_item_height);
        iconSize = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.metro_grid_item_common_icon_width);
        textPadding = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.metro_grid_item_text_padding_lr);

        iconView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.item_drawee_view);

        tagView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.item_tag_view);
        cornerTagView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.item_tag_view_lt);
        nameView = (TextView) findViewById(AppResourceIds.ViewIds.item_name);
        detailView = (TextView) findViewById(AppResourceIds.ViewIds.item_detail);
        descView = (TextView) findViewById(AppResourceIds.ViewIds.item_desc_label);
        downloadTextView = (TextView) findViewById(AppResourceIds.ViewIds.item_download_text);

        // The cell takes a fixed size from dimension resources rather than from its parent.
        setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
        setBackgroundResource(AppResourceIds.DrawableRes.metro_grid_item_bg);
    }

    @Override
    public void setSelected(boolean selected) {
        // TextView marquee only scrolls while the view is selected, so a selected cell's lines
        // scroll and the others end in an ellipsis.
        if (selected) {
            nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            detailView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            descView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            detailView.setEllipsize(TextUtils.TruncateAt.END);
            descView.setEllipsize(TextUtils.TruncateAt.END);
        }
        super.setSelected(selected);
    }

    public void setName(String name) {
        nameView.setText(name == null ? "" : name);
    }

    /**
     * An installed app hides the download text and gets a badge: the update badge when the
     * installed versionCode is lower than versionCode, otherwise the installed badge. For example,
     * installed 10 against offered 12 gives the update badge. An app that is not installed shows
     * the download text, and its badge is cleared with a null URI.
     */
    public void setTag(String packageName, int versionCode) {
        if (InstallHelper.isInstalled(getContext(), packageName)) {
            downloadTextView.setVisibility(View.GONE);
            int ver = InstallHelper.getInstalledVersionCode(getContext(), packageName);
            if (ver < versionCode) {
                tagView.setImageURI(UriUtil.parseUriOrNull("res:///" + AppResourceIds.DrawableRes.tag_update));
            } else {
                tagView.setImageURI(UriUtil.parseUriOrNull("res:///" + AppResourceIds.DrawableRes.tag_intalled));
            }
        } else {
            downloadTextView.setVisibility(View.VISIBLE);
            tagView.setImageURI(UriUtil.parseUriOrNull((String) null));
        }
    }

    /**
     * Same as setTag, but it trusts the caller's flag and never shows the update badge.
     */
    public void setIntalledTag(boolean installed) {
        if (installed) {
            downloadTextView.setVisibility(View.GONE);
            tagView.setImageURI(UriUtil.parseUriOrNull("res:///" + AppResourceIds.DrawableRes.tag_intalled));
        } else {
            downloadTextView.setVisibility(View.VISIBLE);
            tagView.setImageURI(UriUtil.parseUriOrNull((String) null));
        }
    }

    /**
     * The detail line and the short description share one slot, so each setter shows one and hides
     * the other. For example, size 1536 and 1234 downloads give "1.5KB  |  1000+".
     */
    public void setLabel(long size, long downloads) {
        // label view
        detailView.setVisibility(View.VISIBLE);
        descView.setVisibility(View.GONE);

        String sizeString = CommonUtils.formatSize(size);
        String countString = CommonUtils.formatCount(downloads);
        detailView.setText(sizeString + "  |  " + countString);
    }

    public void setLabel(long size, String version) {
        // label view
        detailView.setVisibility(View.VISIBLE);
        descView.setVisibility(View.GONE);

        String sizeString = CommonUtils.formatSize(size);
        detailView.setText(sizeString + "  |  V" + version);
    }

    /**
     * The "setted" tag records that the placeholder is already installed, so later calls reuse it
     * instead of creating a new drawable each time.
     */
    public void setImage(String iconUrl) {
        if (!"setted".equals(iconView.getTag())) {
            iconView.setTag("setted");
            iconView.getHierarchy().setPlaceholderImage(new DefaultImageDrawable(getContext()));
        }
        imageUri = UriUtil.parseUriOrNull(iconUrl);
        // The icon is decoded at iconSize on both sides. A size of zero or less skips the load,
        // and a URL that does not parse is only logged, leaving the previous image.
        CommonUtils.resizeImage(iconView, imageUri, iconSize, iconSize);
    }

    public void setImage(Drawable drawable) {
        if (!"setted".equals(iconView.getTag())) {
            iconView.setTag("setted");
            iconView.getHierarchy().setPlaceholderImage(new DefaultImageDrawable(getContext()));
        }
        iconView.setImageDrawable(drawable);
    }

    /**
     * Resets the hierarchy, restores the placeholder and drops the image. It then evicts the last
     * loaded URI from the memory cache and clears imageUri, so a second call evicts nothing.
     */
    public void clearImage() {
        GenericDraweeHierarchy hierarchy = iconView.getHierarchy();
        hierarchy.reset();
        hierarchy.setPlaceholderImage(new DefaultImageDrawable(getContext()));
        iconView.setImageURI(UriUtil.parseUriOrNull((String) null));
        if (imageUri != null) {
            Fresco.getImagePipeline().evictFromMemoryCache(imageUri);
            imageUri = null;
        }
    }

    public void setShortDesc(int position, String desc) {
        descView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);

        descView.setText(desc);
        RoundRectDrawable drawable = new RoundRectDrawable();
        // The position cycles through the three colours; for example, position 4 uses index 4 % 3
        // = 1. A negative position gives a negative remainder, which is not a valid index, so
        // positions must be zero or more.
        drawable.setColor(shortDescColors[position % shortDescColors.length]);
        descView.setBackgroundDrawable(drawable);
    }

    /**
     * Outside search, the count is always shown. From search, it only updates text that is already
     * visible, so an item that setTag hid as installed stays hidden; setTag must therefore run
     * first.
     */
    public void setDownloadNum(boolean fromSearchView, long num) {
        if (!fromSearchView) {
            downloadTextView.setVisibility(View.VISIBLE);
            String countString = CommonUtils.formatCount(num);
            downloadTextView.setText(countString);
        } else {
            if (downloadTextView.getVisibility() == View.VISIBLE) {
                String countString = CommonUtils.formatCount(num);
                downloadTextView.setText(countString);
            }
        }
    }

    public void setDownloadNone() {
        downloadTextView.setVisibility(View.GONE);
    }

}
