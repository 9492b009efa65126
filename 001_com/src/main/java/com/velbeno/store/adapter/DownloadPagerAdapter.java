/*
 * Shows a rotating window of at most ten apps from a longer list. getItemIndex maps a row position
 * to (page * 10 + position) modulo the list size, so each nextPage call shifts every row ten apps
 * forward and wraps around to the start. bindDetail and bindImage both go through that mapping, so
 * a row's text and icon always come from the same app. startIndex and endIndex only record the
 * current window for callers, and the item count stays at min(size, 10) on every page.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.DownloadItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

/**
 * Shows the apps in pages of at most 10 items, wrapping around the list.
 */
public class DownloadPagerAdapter extends MetroRecyclerView.MetroAdapter {

    private List<AppInfo> appList = null;

    private Context context;

    /**
     * Index in appList of the first app on the current page.
     */
    private int startIndex;

    private int endIndex;

    /**
     * Number of nextPage calls so far; it only grows.
     */
    private int page;

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindDetail((DownloadItemHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        clearImage((DownloadItemHolder) holder);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindImage((DownloadItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * the constructor
     */
    public DownloadPagerAdapter(Context context, List<AppInfo> appList) {
        this.context = context;
        this.appList = appList;
        page = 0;
        startIndex = 0;
        // endIndex is one past the page, as nextPage sets it: 5 apps give 5, more than 10 give 10.
        // A null list throws here.
        endIndex = appList.size() <= 10 ? appList.size() : 10;
    }

    public void bindDetail(DownloadItemHolder holder, int position) {
        int index = getItemIndex(position);
        AppInfo appInfo = appList.get(index);

        holder.downloadView.setName(appInfo.getTitle());
        holder.downloadView.setDownloadStatus(appInfo.getRank());
        holder.downloadView.setProgress(appInfo.getRating());
        holder.downloadView.setTag(appInfo.getPackageName(), appInfo.getVersionCode());
        holder.downloadView.setTag(appInfo.getPackageName());
    }

    public void bindImage(DownloadItemHolder holder, int position) {
        int index = getItemIndex(position);
        AppInfo appInfo = appList.get(index);
        String url = UrlConfig.buildMainUrl(appInfo.getIconUrl());
        holder.downloadView.loadIcon(url);
    }

    public void clearImage(DownloadItemHolder holder) {
        holder.downloadView.recycleIcon();
    }

    @Override
    public int getItemCount() {
        // Caps each page at ten rows. With fewer than ten apps, every page shows all of them, in
        // rotated order.
        return this.appList == null ? 0 : (this.appList.size() > 10 ? 10 : this.appList.size());
    }

    static class DownloadItemHolder extends MetroRecyclerView.MetroViewHolder {
        private DownloadItemView downloadView;

        public DownloadItemHolder(View itemView) {
            super(itemView);
            downloadView = (DownloadItemView) itemView;
        }
    }

    public DownloadItemHolder createHolder(ViewGroup parent, int viewType) {

        DownloadItemView downloadItemView = new DownloadItemView(parent.getContext());

        return new DownloadItemHolder(downloadItemView);
    }

    /**
     * Only the counters move here; callers must rebind the rows for the new page.
     */
    public void nextPage() {
        page++;
        startIndex = (page * 10) % appList.size();
        // Example with 25 apps: page 1 gives start 10 and end 20; page 2 gives start 20 and end 30
        // % 25 = 5, so end falls below start when the page wraps.
        endIndex = (page + 1) * 10 % appList.size();
    }

    /**
     * maps a position of the current page to an index in the app list
     */
    public int getItemIndex(int position) {
        // Example: 25 apps, page 3, position 4 gives (30 + 4) % 25 = 9.
        return (page * 10 + position) % appList.size();
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
