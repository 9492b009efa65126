/*
 * Shows app screenshots as inflated screenshot_item_layout items. bindIcon downloads each image
 * with a ScreenshotDownloadTask on the image thread pool, then shows it from the saved file. The
 * holder's boundUrl ties a finished download to the item still on screen. recycleItem clears that
 * URL and resets the image. bindItem does nothing because each item is only an image.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.R;
import com.velbeno.store.task.ScreenshotDownloadTask;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.DefaultImageDrawable;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class ScreenImagesAdapter extends MetroRecyclerView.MetroAdapter<ScreenImagesAdapter.ScreenImageViewHolder> {

	public class ScreenImageViewHolder extends MetroRecyclerView.MetroViewHolder {

		private SimpleDraweeView imageView;

		/**
		 * Holds the URL the holder currently shows. A download result is applied only if its URL
		 * still matches, and a null value after recycling accepts none.
		 */
		private String boundUrl;

		public ScreenImageViewHolder(View itemView) {
			super(itemView);

			this.imageView = (SimpleDraweeView) itemView.findViewById(R.id.id_screenshot_image);
		}
	}

	private Context context;

	private List<String> imageUrls;

	/**
	 * Read from dimens in the constructor and only logged. Binding does not use them.
	 */
	private int imageHeight = 0;

	private int imageWidth = 0;

	public ScreenImagesAdapter(Context context, List<String> imageUrls) {

		this.context = context;
		this.imageUrls = imageUrls;

		this.imageWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.screen_image_width);
		imageHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.screen_image_height);
		Log.d("ScreenImagesAdapter", "width=" + imageWidth + ",height=" + imageHeight);
	}

	@Override
	public void bindItem(ScreenImageViewHolder holder, int position) {
	}

	@Override
	public void bindIcon(final ScreenImageViewHolder holder, int position) {
		final String url = UrlConfig.buildMainUrl(imageUrls.get(position));
		holder.boundUrl = url;

		// The placeholder is set only once per view
		if (!"setted".equals(holder.imageView.getTag())) {
			holder.imageView.setTag("setted");
			com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = holder.imageView.getHierarchy();
			hierarchy.setPlaceholderImage(new DefaultImageDrawable(context));
		}

		ScreenshotDownloadTask task = new ScreenshotDownloadTask(url, new ScreenshotDownloadTask.ScreenshotListener() {

			@Override
			public void onDownloaded(String url) {

			}

			@Override
			public void onSaved(String filePath) {
				// If the holder was recycled or rebound to another URL while the task ran, the
				// stale file is dropped instead of replacing the newer image.
				if (!url.equals(holder.boundUrl)) {
					return;
				}
				holder.imageView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull("file://" + filePath));
			}
		});
		TaskExecutor.executeOnPool(task, ThreadPools.IMAGE_POOL);
	}

	@Override
	public void recycleItem(ScreenImageViewHolder holder) {
		holder.boundUrl = null;
		com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = holder.imageView.getHierarchy();
		// reset drops the placeholder, so it is set again. The null URI detaches any image request
		// still attached to the view.
		hierarchy.reset();
		hierarchy.setPlaceholderImage(new DefaultImageDrawable(context));
		holder.imageView.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull((String) null));
	}

	@Override
	public int getItemCount() {
		return (imageUrls == null || imageUrls.isEmpty()) ? 0 : imageUrls.size();
	}

	@Override
	public ScreenImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.screenshot_item_layout, parent, false);

		return new ScreenImageViewHolder(view);
	}

}
