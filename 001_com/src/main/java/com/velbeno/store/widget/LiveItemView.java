/*
 * Shows a live grid tile made of a name label and a Fresco image, inflated from a layout and sized
 * from the live grid dimensions. The image is resized to the item width and image height cached in
 * initView. The last loaded URI is kept so that clearImage can evict it from Fresco's memory
 * cache.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.utils.CommonUtils;

public class LiveItemView extends RelativeLayout {
	protected TextView nameView;
	protected SimpleDraweeView imageView;
	private Uri imageUri;
	private int itemWidth;
	private int itemImageHeight;

	public LiveItemView(Context context) {
		super(context);
		initView(context);
	}

	protected void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(AppResourceIds.LayoutIds.live_item, this, true);

		itemWidth = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.live_grid_item_width);
		itemImageHeight = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.live_grid_img_height);
		
		int liveWidth = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.live_grid_item_width);
		int liveHeight = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.live_grid_item_height);
		android.widget.RelativeLayout.LayoutParams imgLP = new android.widget.RelativeLayout.LayoutParams(liveWidth, liveHeight);
		setLayoutParams(imgLP);
		
		this.setBackgroundResource(AppResourceIds.DrawableRes.metro_grid_item_bg);
		
		nameView = (TextView) findViewById(AppResourceIds.ViewIds.item_name);
		imageView = (SimpleDraweeView) findViewById(AppResourceIds.ViewIds.item_drawee_view);
	}

	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			// Marquee scrolling is on only while the tile is selected and is removed again when it
			// is deselected.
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
	 * Each call resizes the image to itemWidth by itemImageHeight and stores the parsed URI for
	 * clearImage.
	 */
	public void setImage(String url) {
		// The default drawable is attached only once per view
		if (!"setted".equals(imageView.getTag())) {
			imageView.setTag("setted");
			imageView.getHierarchy().setPlaceholderImage(new DefaultImageDrawable(getContext()));
		}
		this.imageUri = UriUtil.parseUriOrNull(url);
		CommonUtils.resizeImage(imageView, imageUri, itemWidth, itemImageHeight);
	}

	public void clearImage() {
		// Resetting the hierarchy also drops the placeholder, so it is added again before the
		// image is cleared. imageUri is not reset, so a second clearImage evicts the same URI
		// again.
		GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
		hierarchy.reset();
		hierarchy.setPlaceholderImage(new DefaultImageDrawable(getContext()));
		imageView.setImageURI(UriUtil.parseUriOrNull((String)null));
		if (imageUri != null) {
			com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromMemoryCache(imageUri);
		}
	}
}
