/*
 * Binds topic apps to TopicAppItemView tiles. bindItem sets the title, status, progress and tags,
 * bindIcon loads the icon from a UrlConfig URL, and recycleItem releases it. If the tag view holds
 * the value "install", download status 0 replaces the app's rank.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.TopicAppItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class TopicAppAdapter extends MetroRecyclerView.MetroAdapter<TopicAppAdapter.TopicAppViewHolder> {

	static class TopicAppViewHolder extends MetroRecyclerView.MetroViewHolder {

		private TopicAppItemView itemView;

		public TopicAppViewHolder(View itemView) {
			super(itemView);

			this.itemView = (TopicAppItemView) itemView;
		}
	}

	private Context context;

	private List<AppInfo> appList;

	public TopicAppAdapter(Context context, List<AppInfo> appList) {
		this.context = context;
		this.appList = appList;
	}

	@Override
	public void bindItem(TopicAppViewHolder holder, int position) {
		AppInfo info = appList.get(position);

		holder.itemView.setName(info.getTitle());
		holder.itemView.setDownloadStatus(info.getRank());
		holder.itemView.setTag(info.getPackageName(), info.getVersionCode());
		// The tag is read right after setTag(package, version), so the check sees the value set
		// for this app. In that case status 0 overrides the rank set just above.
		if ("install".equals(holder.itemView.getTagViewTag())) {
			holder.itemView.setDownloadStatus(0);
		}
		holder.itemView.setProgress(info.getRating());
		// The single-argument setTag runs last, after status and progress are set.
		holder.itemView.setTag(info.getPackageName());
	}

	@Override
	public void bindIcon(TopicAppViewHolder holder, int position) {
		AppInfo info = appList.get(position);

		holder.itemView.loadIcon(UrlConfig.buildMainUrl(info.getIconUrl()));
	}

	@Override
	public void recycleItem(TopicAppViewHolder holder) {
		holder.itemView.recycleIcon();
	}

	@Override
	public TopicAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		TopicAppItemView itemView = new TopicAppItemView(context);

		return new TopicAppViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		// Null and empty lists both give zero items.
		return (appList == null || appList.isEmpty()) ? 0 : appList.size();
	}
}
