/*
 * Adds a download progress bar to a metro grid item sized for the live grid, and maps incoming
 * download status codes onto the bar's own status values.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.velbeno.store.AppResourceIds;

public class LiveDownloadItemView extends MetroGridItemView {

	private BeeDownloadBar downloadBar;
	
	public LiveDownloadItemView(Context context) {
		super(context);
	}
	
	@Override
	protected void layoutViews(Context context, int itemWidth, int itemHeight,
			int imgWidth, int imgHeight, int descHeight, int textSize) {
		int downloadImgHeight = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.live_grid_download_img_height);
		int liveItemWidth = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.live_grid_item_width);
		int liveItemHeight = getResources().getDimensionPixelSize(AppResourceIds.DimenRes.live_grid_item_height);
		
		// The sizes passed in are replaced, except descHeight and textSize; the download image
		// height serves as both image width and height, which gives a square image.
		super.layoutViews(context, liveItemWidth, liveItemHeight, downloadImgHeight, downloadImgHeight, descHeight, textSize);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(AppResourceIds.LayoutIds.metro_grid_item_download_bar, this, true);
		downloadBar = (BeeDownloadBar) findViewById(AppResourceIds.ViewIds.item_bee_download_bar);
		downloadBar.setBottomHeight(descHeight);
	}
	
	public void setProgress(float progress) {
		downloadBar.setProgress(progress);
	}
	
	/**
	 * Any nonzero status makes the bar visible and status 0 hides it. Codes 3 and 4 map to bar
	 * status 2, 5 to 3, 9 to 4, and every other code to 0.
	 */
	public void setDownloadStatus(int status) {
		if (downloadBar.getVisibility() != View.VISIBLE
				|| status != 0) {
			downloadBar.setVisibility(View.VISIBLE);
		}
		switch (status) {
		case 0:
			downloadBar.setVisibility(View.GONE);
			break;
		case 3:
		case 4:
			downloadBar.setStatus(2);
			break;
		case 5:
			downloadBar.setStatus(3);
			break;
		case 9:
			downloadBar.setStatus(4);
			break;
		default:
			downloadBar.setStatus(0);
			break;
		}
	}
}
