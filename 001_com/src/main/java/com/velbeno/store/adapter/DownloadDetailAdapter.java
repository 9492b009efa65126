/*
 * Shows downloadable apps as DownloadDetailItemView rows in a MetroRecyclerView, one row per entry
 * of appList. bindItem sets the name, size and version label, installed tag, download status and
 * progress. bindIcon loads the icon from a URL built by UrlConfig, and recycleItem clears that
 * image. appList and statusList are read at the same position, so statusList must hold at least as
 * many entries as appList. bindItem may also rewrite an AppInfo's rank and rating in place.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.TopicListBean;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.DownloadDetailItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class DownloadDetailAdapter extends MetroRecyclerView.MetroAdapter<DownloadDetailAdapter.DownloadDetailViewHolder> {

	public static final class DownloadDetailViewHolder extends MetroRecyclerView.MetroViewHolder {

		DownloadDetailItemView itemView;

		public DownloadDetailViewHolder(View itemView) {
			super(itemView);

			this.itemView = (DownloadDetailItemView) itemView;
		}
	}

	protected Context context;

	protected List<AppInfo> appList;

	protected List<TopicListBean.VideoInfo> statusList;

	/**
	 * Keeps both lists by reference, so later changes show once rows are rebound. A null appList
	 * yields zero items.
	 */
	public DownloadDetailAdapter(Context context, List<AppInfo> appList, List<TopicListBean.VideoInfo> statusList) {

		this.context = context;
		this.appList = appList;
		this.statusList = statusList;
	}

	@Override
	public void bindItem(DownloadDetailViewHolder holder, int position) {
		AppInfo info = appList.get(position);

		// An installed version at least as new as the listed one counts as installed
		if (InstallHelper.isInstalled(context, info.getPackageName())
				&& InstallHelper.getInstalledVersionCode(context, info.getPackageName()) >= statusList.get(position).getVersionCode()) {
			holder.itemView.setIntalledTag(true);
			// Rank and rating feed the download status and progress below. An installed app is
			// therefore stored with rank 2 and rating -1, and that change stays in the shared
			// AppInfo after the row is rebound.
			info.setRank(2);
			info.setRating(-1.0F);
		} else {
			holder.itemView.setIntalledTag(false);
		}
		
		holder.itemView.setName(info.getTitle());
		holder.itemView.setLabel(info.getApkSize(), info.getVersionName());
		holder.itemView.setDownloadStatus(info.getRank());
		holder.itemView.setProgress(info.getRating());
	}

	@Override
	public int getItemCount() {
		return appList == null ? 0 : appList.size();
	}

	@Override
	public void bindIcon(DownloadDetailViewHolder holder, int position) {
		AppInfo info = appList.get(position);

		holder.itemView.setImage(UrlConfig.buildMainUrl(info.getIconUrl()));
	}

	@Override
	public void recycleItem(DownloadDetailViewHolder holder) {
		holder.itemView.clearImage();
	}

	@Override
	public DownloadDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Built from the adapter's context rather than the parent's. The view type is ignored
		// because every row is the same kind of view.
		DownloadDetailItemView itemView = new DownloadDetailItemView(context);

		return new DownloadDetailViewHolder(itemView);
	}

}
