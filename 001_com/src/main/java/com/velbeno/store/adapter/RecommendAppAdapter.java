/*
 * Shows recommended apps as RecommendAppItemView tiles, one per AppInfo in appList. bindItem
 * copies into the view the title, the rank as download status, the rating as progress, and the
 * package name with the version code. bindIcon loads the icon from a URL built by UrlConfig, and
 * recycleItem releases it.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.RecommendAppItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class RecommendAppAdapter extends MetroRecyclerView.MetroAdapter<RecommendAppAdapter.RecommendAppViewHolder> {

	public static final class RecommendAppViewHolder extends MetroRecyclerView.MetroViewHolder {

		RecommendAppItemView itemView;

		public RecommendAppViewHolder(View itemView) {
			super(itemView);

			this.itemView = (RecommendAppItemView) itemView;
		}
	}

	private Context context;

	private List<AppInfo> appList;

	/**
	 * Keeps the list by reference. A null list gives zero items.
	 */
	public RecommendAppAdapter(Context context, List<AppInfo> appList) {

		this.context = context;
		this.appList = appList;
	}

	@Override
	public void bindItem(RecommendAppViewHolder holder, int position) {
		AppInfo info = appList.get(position);

		holder.itemView.setName(info.getTitle());
		holder.itemView.setDownloadStatus(info.getRank());
		holder.itemView.setProgress(info.getRating());
		holder.itemView.setTag(info.getPackageName(), info.getVersionCode());
	}

	@Override
	public void bindIcon(RecommendAppViewHolder holder, int position) {
		AppInfo info = appList.get(position);

		holder.itemView.loadIcon(UrlConfig.buildMainUrl(info.getIconUrl()));
	}

	@Override
	public void recycleItem(RecommendAppViewHolder holder) {
		holder.itemView.recycleIcon();
	}

	@Override
	public int getItemCount() {
		return appList == null ? 0 : appList.size();
	}

	@Override
	public RecommendAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Every tile is built with the adapter's context, and the view type is ignored because all
		// items share one view class.
		return new RecommendAppViewHolder(new RecommendAppItemView(context));
	}

}
