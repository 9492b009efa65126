/*
 * Extends the download list with an edit mode in which rows show check boxes and can be picked for
 * removal. Check state lives in checkedItems, keyed by adapter position and kept apart from the
 * views. Both bind routes, onAttachItem and onViewAttachedToWindow, go through bindSelectHolder,
 * so a reused row picks up the editing flag and its position's check. Methods that change checks
 * also update the rows on screen directly. removeSelectedItems takes the checked apps out of the
 * shared appList and refreshes the recycler view.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.widget.ApkDetailItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApkSelectAdapter extends AppDownloadAdapter {
	/**
	 * While true, each row that is bound or re-attached shows its check box; selectAll sets it and
	 * deselectAll clears it.
	 */
	private boolean editing = false;
	private MetroRecyclerView recyclerView;
	/**
	 * Holds checked positions as true; unchecking deletes the key, so size() is the count of
	 * checked rows that toggleSelectAll and getSelectedCount rely on.
	 */
	private SparseBooleanArray checkedItems;

	@Override
	public void onAttachItem(MetroRecyclerView.MetroViewHolder holder) {
		bindSelectHolder((DownloadHolder) holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		bindSelectHolder((DownloadHolder) holder);
	}

	public ApkSelectAdapter(MetroRecyclerView recyclerView,
	        Context context, List<AppInfo> appList, boolean showTag) {
        super(context, appList, showTag);
		checkedItems = new SparseBooleanArray(getItemCount());
		this.recyclerView = recyclerView;
	}

	@Override
	public DownloadHolder createHolder(ViewGroup parent, int viewType) {
	    ApkDetailItemView detailItemView = new ApkDetailItemView(context);
        return new DownloadHolder(detailItemView);
	}

	@Override
	public void bindDetail(DownloadHolder holder, int position) {
		super.bindDetail(holder, position);
	}

	/**
	 * bind checkable apk's holder
	 * @param holder
	 */
	public void bindSelectHolder(DownloadHolder holder) {
		// Runs the base attach handling first, then sets check box visibility and state on top.
		// The check is looked up by layout position, so a recycled view never keeps the previous
		// row's check.
		super.onAttachItem((MetroRecyclerView.MetroViewHolder) holder);
		ApkDetailItemView itemView = (ApkDetailItemView) holder.itemView;
		if (editing) {
			itemView.showCheck();
		} else {
			itemView.hideCheck();
		}
		itemView.setCheck(
				checkedItems.get(holder.getLayoutPosition())
		);
	}
	
	/**
	 * enter edit mode and show the check boxes of the visible items
	 */
	public void selectAll() {
		// Only the current children are updated here, and no position is checked. Rows bound later
		// show their boxes through the editing flag in bindSelectHolder.
		editing = true;
		int childCount = recyclerView.getChildCount();
		ApkDetailItemView itemView = null;
		for (int i = 0; i < childCount; i++) {
			itemView = (ApkDetailItemView)recyclerView.getChildAt(i);
			if (itemView != null) {
				itemView.showCheck();
			}
		}
	}

	/**
	 * leave edit mode, clear all checks and hide the check boxes
	 */
	public void deselectAll() {
		editing = false;
		// Clearing before the loop also means rows bound later come up unchecked.
		checkedItems.clear();
		int childCount = recyclerView.getChildCount();
		ApkDetailItemView itemView = null;
		for (int i = 0; i < childCount; i++) {
			itemView = (ApkDetailItemView)recyclerView.getChildAt(i);
			if (itemView != null) {
				itemView.setCheck(false);
				itemView.hideCheck();
			}
		}
	}
	
	/**
	 * toggle select/deselect all
	 */
	public void toggleSelectAll() {
		int itemCount = appList.size();
		// Example: 5 apps with 3 checked gives 3 != 5, so all five positions are checked; with all
		// 5 checked, every check is cleared. Views not on screen come back null, are skipped, and
		// pick up the stored state when bound.
		if (checkedItems.size() != itemCount) {
			ApkDetailItemView itemView = null;
			for (int i = 0; i < itemCount; i++) {
				checkedItems.put(i, true);
				itemView = (ApkDetailItemView)recyclerView.getItemView(i);
				if (itemView != null) {
					itemView.setCheck(true);
				}
			}
		} else {
			checkedItems.clear();
			int childCount = recyclerView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				((ApkDetailItemView)recyclerView.getChildAt(i)).setCheck(false);
			}
		}
	}
	
	/**
	 * toggle item's check state
	 * @param pos
	 */
	public void toggleSelection(int pos) {
		// A missing key counts as unchecked. Unchecking deletes the key rather than storing false,
		// so the size stays equal to the checked count.
		if (!checkedItems.get(pos, false)) {
			checkedItems.put(pos, true);
		} else {
			checkedItems.delete(pos);
		}
		ApkDetailItemView itemView = (ApkDetailItemView)recyclerView.getItemView(pos);
		if (itemView != null) {
			itemView.setCheck(checkedItems.get(pos, false));
		}
	}

	public int getSelectedCount() {
		return checkedItems.size();
	}

	/**
	 * Changes only the stored state, not the row's view.
	 */
	public void deselect(int pos) {
		checkedItems.delete(pos);
	}

	public List<AppInfo> removeSelectedItems() {
		int selectedCount = checkedItems.size();
		// Returns null, not an empty list, when nothing is checked.
		if (selectedCount == 0) {
			return null;
		}
		List<Integer> selectedPositions = new ArrayList<Integer>();
		int key = 0;
		for (int i = 0; i < selectedCount; i ++) {
			key = checkedItems.keyAt(i);
			if (checkedItems.get(key)) {
				selectedPositions.add(key);
			}
		}
		checkedItems.clear();
		// Ascending order lets the loop below walk from the highest position down.
		Collections.sort(selectedPositions);
		List<AppInfo> removeApps = new ArrayList<AppInfo>(selectedPositions.size());
		// remove from the highest position down so the lower positions stay valid
		for (int i = selectedPositions.size() - 1; i >= 0; i--) {
			int pos = selectedPositions.get(i);
			// Example: checked positions 1 and 4 remove index 4 and then index 1, so removeApps
			// lists the apps in descending position order.
			removeApps.add(appList.get(pos));
			appList.remove(pos);
		}
		// refresh rebinds the rows against the shortened list; the checks were cleared above, so
		// no old position stays checked.
		recyclerView.refresh();
		return removeApps;
	}
}
