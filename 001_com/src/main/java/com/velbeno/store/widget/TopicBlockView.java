/*
 * Tile with a title and a poster. The constructor inflates the layout into this view and finds
 * both children. setIconUrl installs a rounded placeholder on first use and loads the poster at
 * the requested size. clearPoster resets the poster to a fresh placeholder, clears its image, and
 * evicts the last poster URI from Fresco's memory cache. Selection turns on marquee scrolling of
 * the title.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.utils.CommonUtils;

public class TopicBlockView extends RelativeLayout {
	
	private TextView titleView = null;
	private SimpleDraweeView posterView = null;
	/**
	 * The last URI requested, kept so clearPoster can evict it from the memory cache.
	 */
	private Uri posterUri;

	public TopicBlockView(Context context) {
		super(context);
		inflate(context, AppResourceIds.LayoutIds.topic_block_layout, this);
		
		titleView = (TextView) findViewById(AppResourceIds.ViewIds.tv_title);
		posterView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.drview_poster_icon);
	}
	
	public SimpleDraweeView getPosterView() {
		return posterView;
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// The title scrolls as a marquee only while the tile is selected.
		if (selected) {
			titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		} else {
			titleView.setEllipsize(null);
		}
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setIconUrl(String iconUrl, int itemWidthResId, int itemHeightResId) {
	    // the placeholder drawable is set only once per view
	    if (!"setted".equals(posterView.getTag())) {
	        // The poster view's tag marks that the placeholder is already set, so repeated calls
	        // do not create a new drawable each time.
	        posterView.setTag("setted");
	        RoundedBorderDrawable defaultDrawable = new RoundedBorderDrawable(getContext());
	        posterView.getHierarchy().setPlaceholderImage(defaultDrawable);
	    }
	    
        int itemWidth = getResources().getDimensionPixelSize(itemWidthResId);
        int itemHeight = getResources().getDimensionPixelSize(itemHeightResId);
        // posterUri is updated even if loading is skipped below, so clearPoster evicts the newest
        // URI.
        posterUri = com.facebook.common.util.UriUtil.parseUriOrNull(iconUrl);
        // A dimension of 0 skips the load and leaves whatever the poster showed before.
        if (itemWidth > 0 && itemHeight > 0) {
            CommonUtils.resizeImage(posterView, posterUri, itemWidth, itemHeight);
        }
	}
	
	public void clearPoster() {
        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = posterView.getHierarchy();
        // After reset, the hierarchy gets a new placeholder so a cleared tile still shows the
        // rounded frame.
        hierarchy.reset();
        hierarchy.setPlaceholderImage(new RoundedBorderDrawable(getContext()));
        // A null URI clears the image shown by the view.
        posterView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull((String) null));
        if (posterUri != null) {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromMemoryCache(posterUri);
        }
    }
}
