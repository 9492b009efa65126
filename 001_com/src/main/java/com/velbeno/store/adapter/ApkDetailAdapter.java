/*
 * Shows a list of local APK files with checkboxes for picking several of them and deleting them.
 * It reuses the parent adapter's binding and adds an edit mode plus a set of checked positions.
 * The flag and the set are both read in attachHolder, so rows that scroll into view pick up the
 * current state. Bulk operations update the visible child views directly. deleteChecked removes
 * the selected entries from the list, deletes their files on a background pool and then refreshes
 * the recycler view.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.widget.ApkDetailItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApkDetailAdapter extends AppDetailAdapter<ApkInfo> {

    /**
     * When true, attached rows show their checkbox; selectAll sets it and clearSelection resets
     * it.
     */
    private boolean editMode = false;
    /**
     * Keys are adapter positions and values are always true. toggleCheck deletes keys rather than
     * storing false, so size() equals the number of checked rows.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray(getItemCount());
    private MetroRecyclerView recyclerView;

    public ApkDetailAdapter(MetroRecyclerView recyclerView, Context context, List<ApkInfo> items, int labelType, boolean showTag) {
        super(context, items, labelType, showTag);
        this.recyclerView = recyclerView;
    }

    @Override
    public AppDetailViewHolder createItemHolder(ViewGroup parent, int position) {
        ApkDetailItemView itemView = new ApkDetailItemView(context);
        itemView.hideIndicator();
        return new AppDetailViewHolder(itemView);
    }

    @Override
    public void bindItem(AppDetailViewHolder holder, int position) {
        super.bindItem(holder, position);
    }

    /**
     * Runs whenever a row is attached, so a recycled or newly scrolled-in view is given the
     * current checkbox visibility and the checked state for its layout position instead of what it
     * showed before.
     */
    @Override
    public void attachHolder(AppDetailViewHolder holder) {
        super.attachHolder(holder);

        ApkDetailItemView itemView = (ApkDetailItemView) holder.itemView;

        if (editMode) {
            itemView.showCheck();
        } else {
            itemView.hideCheck();
        }

        itemView.setCheck(checkedItems.get(holder.getLayoutPosition()));
    }

    /**
     * Only turns on edit mode and reveals checkboxes on the children that are on screen now; it
     * marks nothing as checked. Rows attached later get their checkboxes from attachHolder.
     */
    public void selectAll() {
        editMode = true;
        int chidCount = recyclerView.getChildCount();
        ApkDetailItemView itemView;
        for (int i = 0; i < chidCount; i++) {
            itemView = (ApkDetailItemView) recyclerView.getChildAt(i);
            itemView.showCheck();
        }
    }

    /**
     * Leaves edit mode and drops every checked position, then unchecks and hides the checkboxes of
     * the visible children.
     */
    public void clearSelection() {
        editMode = false;
        checkedItems.clear();

        int chidCount = recyclerView.getChildCount();
        ApkDetailItemView itemView;
        for (int i = 0; i < chidCount; i++) {
            itemView = (ApkDetailItemView) recyclerView.getChildAt(i);
            itemView.setCheck(false);
            itemView.hideCheck();
        }
    }

    /**
     * Checks everything unless every item is already checked. For example, with 5 items and 3
     * checked, all positions 0 to 4 are put in the set. A second call then sees a size of 5 and
     * clears the set.
     */
    public void toggleAll() {
        int itemLen = items.size();
        if (checkedItems.size() != itemLen) {
            ApkDetailItemView itemView;
            for (int i = 0; i < itemLen; i++) {
                checkedItems.put(i, true);
                // getItemView can return null for a position that is not laid out; that row gets
                // its state from attachHolder when it appears.
                itemView = (ApkDetailItemView) recyclerView.getItemView(i);
                if (itemView != null)
                    itemView.setCheck(true);
            }
        } else {
            checkedItems.clear();
            int chidCount = recyclerView.getChildCount();
            ApkDetailItemView itemView;
            for (int i = 0; i < chidCount; i++) {
                itemView = (ApkDetailItemView) recyclerView.getChildAt(i);
                itemView.setCheck(false);
            }
        }
    }

    /**
     * Flips one position and then updates its row if that row is currently laid out.
     */
    public void toggleCheck(int index) {
        if (!checkedItems.get(index, false)) {
            checkedItems.put(index, true);
        } else {
            checkedItems.delete(index);
        }
        ApkDetailItemView itemView = (ApkDetailItemView) recyclerView.getItemView(index);
        if (itemView != null)
            itemView.setCheck(checkedItems.get(index, false));
    }

    public int getCheckedCount() {
        return checkedItems.size();
    }

    public void removeCheck(int index) {
        checkedItems.delete(index);
    }

    /**
     * Gathers the checked positions and clears the set before removing anything, because the
     * removals shift later positions and the old keys would point at the wrong rows.
     */
    public void deleteChecked() {
        int len = checkedItems.size();
        if (len == 0) {
            return;
        }

        int index = 0;
        List<Integer> indexs = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            index = checkedItems.keyAt(i);
            if (checkedItems.get(index)) {
                indexs.add(index);
            }
        }
        checkedItems.clear();
        Collections.sort(indexs);
        int indexLen = indexs.size();
        // Remove from the highest index down so lower indexes stay valid
        for (int i = indexLen - 1; i >= 0; i--) {
            index = indexs.get(i);
            deleteApk(index);
        }
        // The list was changed in place, so the view is refreshed once after all the removals.
        recyclerView.refresh();
    }

    /**
     * Removes the entry from the list at once but deletes the file later on the file thread pool.
     * If the file is missing or not writable, the entry stays in the list and only a warning is
     * logged.
     */
    private void deleteApk(final int position) {
        String path = items.get(position).getPath();
        final File file = new File(path);
        if ((file != null) && file.exists() && file.canWrite()) {
            items.remove(position);
            TaskExecutor.getExecutor(ThreadPools.POOL_FILE).execute(new Runnable() {

                @Override
                public void run() {
                    file.delete();
                }

            });
        } else {
            Log.w("deteleApk", "deleteApk failed:" + path);
        }
    }
}
