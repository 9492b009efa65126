/*
 * Lists the version history of an app, one row per AppInfo, binding the update time, version name
 * and tag. The generic holder callbacks cast and forward to typed overloads; the icon and recycle
 * hooks do nothing.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.widget.AppHistoryItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class AppHistoryAdapter extends MetroRecyclerView.MetroAdapter {
    private List<AppInfo> items;
    private Context context;

    public AppHistoryAdapter(Context context, List<AppInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindItem((AppHistoryViewHolder) holder, position);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindExtra((AppHistoryViewHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        recycleItem((AppHistoryViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindItem(AppHistoryViewHolder holder, int position) {
        AppInfo appInfo = items.get(position);
        holder.historyItemView.setUpdateTime(appInfo.getUpdateTime());
        holder.historyItemView.setVersion(appInfo.getVersionName());
        // The rank value is what the row shows as download status, and the rating value is what it
        // shows as progress.
        holder.historyItemView.setDownloadStatus(appInfo.getRank());
        holder.historyItemView.setProgress(appInfo.getRating());
        holder.historyItemView.setTag(appInfo.getPackageName(), appInfo.getVersionCode());
    }

    /**
     * Called from bindIcon; these rows have no icon to load, so it does nothing.
     */
    public void bindExtra(AppHistoryViewHolder holder, int position) {

    }

    public void recycleItem(AppHistoryViewHolder holder) {

    }

    public AppHistoryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AppHistoryViewHolder(new AppHistoryItemView(context));
    }

    public static class AppHistoryViewHolder extends MetroRecyclerView.MetroViewHolder {
        AppHistoryItemView historyItemView;

        public AppHistoryViewHolder(View itemView) {
            super(itemView);
            historyItemView = (AppHistoryItemView) itemView;
        }
    }
}
