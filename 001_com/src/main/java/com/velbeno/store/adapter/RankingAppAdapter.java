/*
 * Fills one horizontal ranking row with RankingAppView items taken from a list of RankingItem. The
 * type of the first item fixes showSize. That flag decides how each view is constructed and
 * whether icons are loaded and cleared. A focus flag set from outside is copied into each view
 * when it is bound.
 */
package com.velbeno.store.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.ListEntry;
import com.velbeno.store.bean.RankingItem;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.RankingAppView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class RankingAppAdapter extends MetroRecyclerView.MetroAdapter<RankingAppAdapter.RankingAppViewHolder> {

	class RankingAppViewHolder extends MetroRecyclerView.MetroViewHolder {

		RankingAppView itemView;

		public RankingAppViewHolder(View itemView) {
			super(itemView);

			this.itemView = (RankingAppView) itemView;
		}

	}

	private boolean focused;

	/**
	 * Stays true for an empty list. It becomes false only when the first item is a ListEntry,
	 * which turns off icon loading for the whole list.
	 */
	private boolean showSize = true;

	private List<? extends RankingItem> items;

	/**
	 * The list must not be null, because its size is read here.
	 */
	public RankingAppAdapter(List<? extends RankingItem> items) {

		this.items = items;
		if (this.items.size() > 0) {
			this.showSize = !(this.items.get(0) instanceof ListEntry);
		}
	}

	/**
	 * Affects only views bound after this call. Views already on screen must be updated directly,
	 * as RankingListAdapter does.
	 */
	public void setFocused(boolean focused) {

		this.focused = focused;
	}

	@Override
	public void bindItem(RankingAppViewHolder holder, int position) {
		RankingItem item = items.get(position);

		holder.itemView.setName(item.getName());
		// The position is zero-based, so the first item gets order 0.
		holder.itemView.setOrder(position);
		holder.itemView.setHasFoucs(focused);
	}

	@Override
	public void bindIcon(RankingAppViewHolder holder, int position) {

		if (showSize) {
			String iconUrl = UrlConfig.buildMainUrl(items.get(position).getImageUrl());
			holder.itemView.setIconUrl(iconUrl);
		}
	}

	@Override
	public void recycleItem(RankingAppViewHolder holder) {

		if (showSize) {
			holder.itemView.clearIcon();
		}
	}

	@Override
	public int getItemCount() {

		return items == null ? 0 : items.size();
	}

	@Override
	public RankingAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RankingAppView view = new RankingAppView(parent.getContext(), showSize);

		return new RankingAppViewHolder(view);
	}

}
