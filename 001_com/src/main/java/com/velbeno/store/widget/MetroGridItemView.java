/*
 * Grid cell with an icon, a name and a corner badge, using Fresco drawee views for the images.
 * initViews reads the default sizes and passes them to layoutViews, which subclasses can call with
 * other sizes; the icon size stored there is used later to resize loaded images. setTag compares
 * the installed version of a package with a requested one and shows an update badge, an installed
 * badge or none. loadIcon loads the icon, and recycleIcon clears it and evicts it from the memory
 * cache.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.utils.CommonUtils;

public class MetroGridItemView extends RelativeLayout {

    protected TextView nameView;

    protected SimpleDraweeView iconView;

    protected SimpleDraweeView tagView;

    /**
     * Icon size in pixels, set by layoutViews and passed to resizeImage on every load.
     */
    private int iconWidth;

    private int iconHeight;

    /**
     * Last loaded icon URI, kept so recycleIcon can evict it.
     */
    private Uri iconUri;

    public MetroGridItemView(Context context) {
        super(context);
        initViews(context);
    }

    protected void initViews(Context context) {
        int width = getResources()
                .getDimensionPixelSize(AppResourceIds.DimenRes.metro_grid_item_common_width);
        int height = getResources().getDimensionPixelSize(
                AppResourceIds.DimenRes.metro_grid_item_common_height);
        iconWidth = getResources().getDimensionPixelSize(
                AppResourceIds.DimenRes.metro_grid_item_common_icon_width);
        iconHeight = getResources().getDimensionPixelSize(
                AppResourceIds.DimenRes.metro_grid_item_common_icon_height);
        int textHeight = getResources().getDimensionPixelSize(
                AppResourceIds.DimenRes.metro_grid_item_text_height);
        int textSize = getResources().getDimensionPixelSize(
                AppResourceIds.DimenRes.metro_grid_item_name_text_size);
        layoutViews(context, width, height, iconWidth, iconHeight, textHeight, textSize);
    }

    protected void layoutViews(Context context, int width, int height, int iconWidth, int iconHeight,
            int textHeight, int textSize) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResourceIds.LayoutIds.metro_grid_item2, this, true);
        tagView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.item_tag_view);
        iconView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.item_drawee_view);
        MarginLayoutParams iconParams = (MarginLayoutParams) iconView.getLayoutParams();
        iconParams.width = iconWidth;
        iconParams.height = iconHeight;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        // Centers the icon and the name block vertically: a 200 px cell with a 120 px icon and 40
        // px of text gets a 20 px top margin.
        iconParams.topMargin = (height - iconHeight - textHeight) / 2;
        iconView.setLayoutParams(iconParams);

        nameView = (TextView) findViewById(AppResourceIds.ViewIds.item_name);
        MarginLayoutParams params = (MarginLayoutParams) nameView.getLayoutParams();
        params.height = textHeight;
        nameView.setLayoutParams(params);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        LayoutParams layoutParams = new LayoutParams(width, height);
        setLayoutParams(layoutParams);
        setBackgroundResource(AppResourceIds.DrawableRes.metro_grid_item_bg);
    }

    /**
     * The marquee is enabled only while the cell is selected; unselected names are cut off instead
     * of scrolling.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            nameView.setEllipsize(null);
        }
        super.setSelected(selected);
    }

    public void setName(String name) {
        nameView.setText(name == null ? "" : name);
    }

    /**
     * This overloads View.setTag and leaves the cell's own tag unchanged. The badge state is
     * cached as a string tag on tagView, so a repeat call with the same state does not reload the
     * image. A fresh tagView has no tag, which String.valueOf turns into "null", so the first call
     * for an uninstalled package changes nothing. With requested version 5 and version 4
     * installed, the update badge shows; with version 5 or higher installed, the installed badge
     * shows.
     */
    public void setTag(String packageName, int requestVersionCode) {
        Context context = getContext();
        if (InstallHelper.isInstalled(context, packageName)) {
            int localVersionCode = InstallHelper.getInstalledVersionCode(context,
                    packageName);
            if (localVersionCode < requestVersionCode) {
                if (!"update".equals(String.valueOf(tagView.getTag()))) {
                    tagView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull("res:///" + AppResourceIds.DrawableRes.tag_update));
                    tagView.setTag("update");
                }
            } else {
                if (!"install".equals(String.valueOf(tagView.getTag()))) {
                    tagView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull("res:///" + AppResourceIds.DrawableRes.tag_intalled));
                    tagView.setTag("install");
                }
            }
        } else {
            if (!"null".equals(String.valueOf(tagView.getTag()))) {
                tagView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull((String) null));
                tagView.setTag("null");
            }
        }
    }

    /**
     * Returns "update", "install" or "null"; it also returns "null" if setTag was never called.
     */
    public String getTagViewTag() {
        return String.valueOf(tagView.getTag());
    }

    /**
     * The placeholder is set only once, guarded by a marker tag on the icon view; every call then
     * parses the URL and loads it at the stored icon size.
     */
    public void loadIcon(String url) {
        if (!"setted".equals(iconView.getTag())) {
            iconView.setTag("setted");
            iconView.getHierarchy().setPlaceholderImage(
                    new DefaultImageDrawable(getContext()));
        }
        iconUri = com.facebook.common.util.UriUtil.parseUriOrNull(url);
        CommonUtils.resizeImage(iconView, iconUri, iconWidth, iconHeight);
    }

    /**
     * Resets the drawee to a fresh placeholder and evicts the last icon URI from Fresco's memory
     * cache; iconUri itself keeps its value.
     */
    public void recycleIcon() {
        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = iconView.getHierarchy();
        hierarchy.reset();
        hierarchy.setPlaceholderImage(new DefaultImageDrawable(getContext()));
        if (iconUri != null) {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromMemoryCache(iconUri);
        }
    }
}
