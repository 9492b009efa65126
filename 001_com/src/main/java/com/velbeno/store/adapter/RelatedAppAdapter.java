/*
 * Shows related apps as RelatedAppItemView tiles. bindItem sets only the title and the package
 * name with version code, with no download status or progress. bindIcon loads the icon through a
 * UrlConfig-built URL, and recycleItem releases it.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.RelatedAppItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class RelatedAppAdapter extends MetroRecyclerView.MetroAdapter<RelatedAppAdapter.RelatedAppViewHolder> {

	public static final class RelatedAppViewHolder extends MetroRecyclerView.MetroViewHolder {

		RelatedAppItemView itemView;

		public RelatedAppViewHolder(View itemView) {
			super(itemView);

			this.itemView = (RelatedAppItemView) itemView;
		}
	}

	private Context context;

	private List<AppInfo> appList;

	/**
	 * Stores the list by reference. getItemCount treats a null list as empty.
	 */
	public RelatedAppAdapter(Context context, List<AppInfo> appList) {

		this.context = context;
		this.appList = appList;
	}

	@Override
	public void bindItem(RelatedAppViewHolder holder, int position) {
		AppInfo info = appList.get(position);

		holder.itemView.setName(info.getTitle());
		holder.itemView.setTag(info.getPackageName(), info.getVersionCode());
	}

	@Override
	public void bindIcon(RelatedAppViewHolder holder, int position) {
		AppInfo info = appList.get(position);

		holder.itemView.loadIcon(UrlConfig.buildMainUrl(info.getIconUrl()));
	}

	@Override
	public void recycleItem(RelatedAppViewHolder holder) {
		holder.itemView.recycleIcon();
	}

	@Override
	public int getItemCount() {
		return appList == null ? 0 : appList.size();
	}

	@Override
	public RelatedAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// All tiles are one kind of view built with the adapter's context, so the view type is not
		// used.
		return new RelatedAppViewHolder(new RelatedAppItemView(context));
	}

}
