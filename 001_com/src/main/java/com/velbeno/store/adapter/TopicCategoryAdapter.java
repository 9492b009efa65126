/*
 * Shows topic categories as fixed-size TopicBlockView tiles in a grid. Each tile gets the category
 * name as its title and the category image as its poster. The poster is loaded from a UrlConfig
 * URL and cleared when the holder is recycled.
 */
package com.velbeno.store.adapter;

import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.R;
import com.velbeno.store.bean.TopicCategory;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.TopicBlockView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class TopicCategoryAdapter extends MetroRecyclerView.MetroAdapter<TopicCategoryAdapter.TopicBlockViewHolder> {

	static class TopicBlockViewHolder extends MetroRecyclerView.MetroViewHolder {

		TopicBlockView blockView = null;

		public TopicBlockViewHolder(View itemView) {
			super(itemView);

			blockView = (TopicBlockView) itemView;
		}

	}

	/**
	 * Held by reference. A null list gives zero items.
	 */
	private List<TopicCategory> categories = null;

	public TopicCategoryAdapter(List<TopicCategory> categories) {

		this.categories = categories;
	}

	@Override
	public int getItemCount() {

		return categories == null ? 0 : categories.size();
	}

	@Override
	public void bindItem(TopicBlockViewHolder holder, int position) {
		TopicCategory category = categories.get(position);

		holder.blockView.setTitle(category.name);
	}

	@Override
	public void bindIcon(TopicBlockViewHolder holder, int position) {
		TopicCategory category = categories.get(position);

		// The size arguments are dimen resource ids, not pixel values. The same ids set the tile's
		// layout size in onCreateViewHolder.
		holder.blockView.setIconUrl(UrlConfig.buildMainUrl(category.image), R.dimen.width_topic_block_view, R.dimen.height_topic_block_view);
	}

	@Override
	public void recycleItem(TopicBlockViewHolder holder) {

		holder.blockView.clearPoster();
	}

	@Override
	public TopicBlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		TopicBlockView view = new TopicBlockView(parent.getContext());
		Resources res = parent.getResources();
		// Width and height start at zero and are replaced at once with the dimen sizes. Every tile
		// thus gets the same fixed size, whatever the grid would assign.
		final GridLayoutManager.LayoutParams params = new GridLayoutManager.LayoutParams(0, 0);
		params.width = res.getDimensionPixelSize(R.dimen.width_topic_block_view);
		params.height = res.getDimensionPixelSize(R.dimen.height_topic_block_view);
		view.setLayoutParams(params);

		return new TopicBlockViewHolder(view);
	}
}
