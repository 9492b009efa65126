/*
 * Builds a vertical list of rankings. Each row holds a header image and a horizontal
 * MetroRecyclerView filled by a RankingAppAdapter. Row focus drives the focus look of the child
 * views and an arrow that shows while the focused row can still scroll right. Moves and clicks
 * inside a row go to the listeners set on this adapter, and clicks are reported as a ranking index
 * plus an app index. The first row takes focus unless setAutoFocus(false) is called before the
 * rows are built.
 */
package com.velbeno.store.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.store.R;
import com.velbeno.store.bean.RankingList;
import com.velbeno.store.widget.RankingAppView;
import com.velbeno.ui.MetroRecyclerView;
import com.velbeno.ui.listener.OnItemClickListener;
import com.velbeno.ui.listener.OnMoveToListener;

import java.util.List;

public class RankingListAdapter extends BaseAdapter {

	/**
	 * When true, getView asks the first row to take focus as it is built.
	 */
	private boolean autoFocus = true;

	/**
	 * The context that figures into this instance.
	 */
	private Context context;

	/**
	 * The ranking list to be shown.
	 */
	private List<? extends RankingList> rankings;

	private OnMoveToListener moveListener;

	private RankingItemClickListener clickListener;

	/**
	 * Constructs a <code>RankingListAdapter</code> instance with a list of
	 * rankings.
	 * 
	 * @param context
	 *            the context that figures into this instance.
	 * @param rankings
	 *            the rankings to be shown.
	 */
	public RankingListAdapter(Context context, List<? extends RankingList> rankings) {

		this.context = context;
		this.rankings = rankings;
	}

	/**
	 * Must be set before getView runs, because each row copies the listener reference once when it
	 * is built.
	 */
	public void setMoveListener(OnMoveToListener moveListener) {

		this.moveListener = moveListener;
	}

	/**
	 * Must be set before any app in a row can be clicked, because the click handler calls it
	 * directly.
	 */
	public void setClickListener(RankingItemClickListener clickListener) {

		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return rankings == null ? 0 : rankings.size();
	}

	/**
	 * No item object or stable id is provided, so callers work by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused. Each row therefore
		// gets its own recycler, adapter and listeners.
		convertView = LayoutInflater.from(context).inflate(R.layout.ranking_list_item, null);

		final View arrow = convertView.findViewById(R.id.img_arrow);

		SimpleDraweeView drawee = (SimpleDraweeView) convertView.findViewById(R.id.item_drawee_view);
		drawee.setImageURI(com.facebook.common.util.UriUtil.parseUriOrNull(rankings.get(position).getRankingHeadUrl()));

		final MetroRecyclerView recyclerView = (MetroRecyclerView) convertView.findViewById(R.id.recycler_view);
		// Gives each row's recycler a distinct tag, such as "recycle2" for the third ranking.
		recyclerView.setTag("recycle" + position);
		final RankingAppAdapter adapter = new RankingAppAdapter(rankings.get(position).getRankingItemList());
		recyclerView.setLayoutManager(new MetroRecyclerView.MetroGridLayoutManager(context, 1, 1));
		recyclerView.setOnMoveToListener(moveListener);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean isFocused) {

				// The adapter flag covers children bound later, and the loop updates children
				// already attached. Both steps are needed for all children to share the same focus
				// look.
				adapter.setFocused(isFocused);
				for (int i = 0; i < recyclerView.getChildCount(); i++) {
					RankingAppView view = (RankingAppView) recyclerView.getChildAt(i);
					view.setHasFoucs(isFocused);
				}

				// The arrow shows only while the row is focused and can still scroll right. Losing
				// focus always hides it.
				if (isFocused && recyclerView.canScrollToRight()) {
					arrow.setVisibility(View.VISIBLE);
				} else {
					arrow.setVisibility(View.INVISIBLE);
				}
			}
		});
		recyclerView.setOnScrollBarStatusListener(new MetroRecyclerView.OnScrollBarStatusListener() {

			@Override
			public void onScrollBarStatusChanged(boolean show, boolean toRight) {

				// A scroll status change updates the arrow the same way, but only for a focused
				// row. The show flag is not used.
				if (toRight && recyclerView.hasFocus()) {
					arrow.setVisibility(View.VISIBLE);
				} else {
					arrow.setVisibility(View.INVISIBLE);
				}
			}
		});

		recyclerView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View parent, View view, int position_2) {

				// position is the ranking row captured from getView, and position_2 is the app
				// within that row.
				clickListener.onItemClick(position, position_2);
			}
		});

		// Only row 0 requests focus, and only while autoFocus is set.
		if (position == 0 && autoFocus) {
			recyclerView.requestFocus();
		}

		return convertView;
	}

	/**
	 * Sets the auto-focus flag.
	 * 
	 * @param autoFocus
	 *            the auto-focus flag.
	 */
	public void setAutoFocus(boolean autoFocus) {

		this.autoFocus = autoFocus;
	}

	public static interface RankingItemClickListener {

		void onItemClick(int rankingIndex, int appIndex);
	}
}
