/*
 * Binds a list of AppInfo to download-detail rows in a MetroRecyclerView. The MetroAdapter hooks
 * forward to bindDetail for text, bindImage for the icon and clearImage on recycle, and
 * createHolder builds the row view. Subclasses such as the apk selection list swap the view or add
 * behaviour by overriding these public methods. The list is held as passed, not copied, so changes
 * made by the caller or a subclass show at the next bind.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.DownloadDetailItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class AppDownloadAdapter extends MetroRecyclerView.MetroAdapter {
    protected Context context;
    /**
     * Shared with subclasses, which may remove entries; null is allowed and reads as an empty
     * list.
     */
    protected List<AppInfo> appList;
    /**
     * When false, rows never get the package name and version code tag.
     */
    private boolean showTag;

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindDetail((DownloadHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        clearImage((DownloadHolder) holder);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindImage((DownloadHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AppDownloadAdapter(Context context, List<AppInfo> appList) {
        // Defaults to showing the tag.
        this(context, appList, true);
    }

    public AppDownloadAdapter(Context context, List<AppInfo> appList, boolean showTag) {
        this.context = context;
        this.appList = appList;
        this.showTag = showTag;
    }

    @Override
    public int getItemCount() {
        return appList == null ? 0 : appList.size();
    }

    public void bindDetail(DownloadHolder holder, int position) {
        AppInfo appInfo = appList.get(position);
        holder.downloadView.setName(appInfo.getTitle());
        holder.downloadView.setLabel(appInfo.getApkSize(), appInfo.getVersionName());
        if (showTag) {
            holder.downloadView.setTag(appInfo.getPackageName(), appInfo.getVersionCode());
        }
        holder.downloadView.setDownloadStatus(appInfo.getRank());
        holder.downloadView.setProgress(appInfo.getRating());
    }

    public void bindImage(DownloadHolder holder, int position) {
        AppInfo appInfo = appList.get(position);
        // UrlConfig turns the icon path into a full address before it is loaded.
        String url = UrlConfig.buildMainUrl(appInfo.getIconUrl());
        holder.downloadView.setImage(url);
    }

    public void clearImage(DownloadHolder holder) {
        // Frees the icon when the row is recycled, so a reused view doesn't show an old image.
        holder.downloadView.clearImage();
    }

    public DownloadHolder createHolder(ViewGroup parent, int viewType) {
        DownloadDetailItemView detailItemView = new DownloadDetailItemView(context);
        return new DownloadHolder(detailItemView);
    }

    /**
     * viewHolder
     */
    public final static class DownloadHolder extends MetroRecyclerView.MetroViewHolder {
        /**
         * The holder's view must be a DownloadDetailItemView, or the constructor's cast throws
         * ClassCastException.
         */
        DownloadDetailItemView downloadView;

        public DownloadHolder(View view) {
            super(view);
            downloadView = (DownloadDetailItemView) view;
        }
    }
}
