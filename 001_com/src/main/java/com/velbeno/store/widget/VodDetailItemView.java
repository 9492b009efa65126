/*
 * Fixed-size grid item with a poster and a name. initView inflates the layout, reads the item
 * size, applies it as layout params and sets the background. setPosterUrl installs a
 * DefaultImageDrawable placeholder on first use and loads the poster resized to the item size.
 * clearPoster resets the poster to a fresh placeholder and evicts the last URI from Fresco's
 * memory cache. Selection turns on marquee scrolling of the name.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.utils.CommonUtils;

public class VodDetailItemView extends RelativeLayout {

    protected TextView nameView;
    protected SimpleDraweeView posterView;
    private int itemWidth;
    private int itemHeight;
    /**
     * The last URI requested, kept so clearPoster can evict it.
     */
    private Uri posterUri;

    public VodDetailItemView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Called from the constructor. An override must still set posterView and nameView, which the
     * other methods use.
     */
    protected void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(AppResourceIds.LayoutIds.vod_detail_item_view, this, true);
        itemWidth = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.app_detail_item_width);
        itemHeight = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.app_detail_item_height);
        posterView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.item_drawee_view);
        nameView = (TextView) findViewById(AppResourceIds.ViewIds.item_name);
        // The item sets its own size, so callers adding it to a parent get the item dimensions
        // without passing params.
        setLayoutParams(new LayoutParams(itemWidth, itemHeight));
        setBackgroundResource(AppResourceIds.DrawableRes.metro_grid_item_bg);
    }

    @Override
    public void setSelected(boolean selected) {
        // The name scrolls as a marquee only while the item is selected.
        if (selected) {
            nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            nameView.setEllipsize(null);
        }
        super.setSelected(selected);
    }

    public void setName(String name) {
        // A null name becomes an empty string.
        nameView.setText(name == null ? "" : name);
    }

    public void setPosterUrl(String posterUrl) {
        // the placeholder drawable is set only once per view
        if (!"setted".equals(posterView.getTag())) {
            // The poster view's tag marks that the placeholder is already installed, so later
            // calls reuse it.
            posterView.setTag("setted");
            // The placeholder draws the shared default bitmap, scaled to fit the poster's bounds.
            DefaultImageDrawable defaultDrawable = new DefaultImageDrawable(getContext());
            posterView.getHierarchy().setPlaceholderImage(defaultDrawable);
        }
        posterUri = com.facebook.common.util.UriUtil.parseUriOrNull(posterUrl);
        // Uses the size read in initView; a size of 0 skips the load, but posterUri is still
        // updated.
        if (itemWidth > 0 && itemHeight > 0) {
            CommonUtils.resizeImage(posterView, posterUri, itemWidth, itemHeight);
        }
    }

    public void clearPoster() {
        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = posterView.getHierarchy();
        hierarchy.reset();
        // reset clears the hierarchy, so a new placeholder is set to keep the default image
        // visible.
        DefaultImageDrawable defaultDrawable = new DefaultImageDrawable(getContext());
        hierarchy.setPlaceholderImage(defaultDrawable);
        // A null URI clears the shown image before the cached entry is evicted.
        posterView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull((String) null));
        if (posterUri != null) {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromMemoryCache(posterUri);
        }
    }
}
