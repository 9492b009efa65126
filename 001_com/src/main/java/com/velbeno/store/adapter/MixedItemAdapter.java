/*
 * Binds a list that holds either video entries (ListEntry) or apps to detail rows, keeping its own
 * copy of the items. When a holder is made, the row view kind is picked from the first item.
 * bindDetail, bindImage and clearImage then branch on the item's or the view's class to fill a
 * VodDetailItemView or an AppDetailItemView. For apps, the text shown depends on whether a short
 * description exists, on layoutType and on showTag. setItems and addItems change the copy without
 * notifying the view.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.ListEntry;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.AppDetailItemView;
import com.velbeno.store.widget.VodDetailItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MixedItemAdapter<T> extends MetroRecyclerView.MetroAdapter {

    protected Context context;
    /**
     * Starts empty and is filled by copying, so the caller's list is not shared; getItems hands
     * out this internal list itself.
     */
    protected List<T> items = new ArrayList<T>();
    protected boolean showTag;
    /**
     * 0 labels an app with its size and version, 1 with its size and visible download count; any
     * other value sets no label.
     */
    protected int layoutType;

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindDetail((MixedHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        clearImage((MixedHolder) holder);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindImage((MixedHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    
    public MixedItemAdapter(Context context, List<T> items, int type) {
        this(context, items, type, true);
    }
    
    public MixedItemAdapter(Context context, List<T> items, int type, boolean showTag) {
        // A null items list throws NullPointerException here.
        this.items.addAll(items);
        this.context = context;
        this.layoutType = type;
        this.showTag = showTag;
    }
    
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }
    
    public void addItems(List<T> items) {
        this.items.addAll(items);
    }
    
    public T getItem(int position) {
        return items.get(position);
    }
    
    public List<T> getItems() {
        return this.items;
    }
    
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void bindDetail(MixedHolder holder, int position) {
        T itemEntry = items.get(position);
        if (itemEntry instanceof ListEntry) {
            ((VodDetailItemView) holder.view).setName(((ListEntry) itemEntry).getName());
        } else {
            AppDetailItemView view = (AppDetailItemView) holder.view;
            AppInfo appInfo = (AppInfo) itemEntry;
            view.setName(appInfo.getTitle());
            if (showTag) {
                view.setTag(appInfo.getPackageName(), appInfo.getVersionCode());
            }
            // Without a short description, the row shows the size label and no download count.
            // With one, it shows the description and the download count instead of the label.
            if (TextUtils.isEmpty(appInfo.getShortDesc())) {
                if (layoutType == 0) {
                    view.setLabel(appInfo.getApkSize(), appInfo.getVersionName());
                } else if (layoutType == 1) {
                    view.setLabel(appInfo.getApkSize(), appInfo.getVisualDownloadNum());
                }
                view.setDownloadNone();
            } else {
                // The row position is passed along with the text.
                view.setShortDesc(position, appInfo.getShortDesc());
                view.setDownloadNum(showTag, appInfo.getVisualDownloadNum());
            }
        }
    }

    public void bindImage(MixedHolder holder, int position) {
        T itemEntry = items.get(position);
        if (itemEntry instanceof ListEntry) {
            String url = UrlConfig.buildMainUrl(((ListEntry) itemEntry).getImageUrl());
            ((VodDetailItemView) holder.view).setPosterUrl(url);
        } else if (itemEntry instanceof ApkInfo) {
            ApkInfo apkInfo = (ApkInfo) itemEntry;
            ((AppDetailItemView) holder.view).setImage(apkInfo.getIcon());
        } else {
            AppInfo appInfo = (AppInfo) itemEntry;
            String url = UrlConfig.buildMainUrl(appInfo.getIconUrl());
            ((AppDetailItemView) holder.view).setImage(url);
        }
    }

    public void clearImage(MixedHolder holder) {
        // Branches on the view's class, so no item lookup is needed when the row is recycled.
        if (holder.view instanceof VodDetailItemView) {
            ((VodDetailItemView) holder.view).clearPoster();
        } else {
            ((AppDetailItemView) holder.view).clearImage();
        }
    }

    public MixedHolder createHolder(ViewGroup parent, int viewType) {
        RelativeLayout detailItemView = null;
        // Needs at least one item, since get(0) throws on an empty list. Every row gets the view
        // kind of the first item, so the list is expected to hold only one kind.
        if (items.get(0) instanceof ListEntry) {
            detailItemView = new VodDetailItemView(context);
        } else {
            detailItemView = new AppDetailItemView(context);
        }
        return new MixedHolder(detailItemView);
    }
    
    final static class MixedHolder extends MetroRecyclerView.MetroViewHolder {
        View view;
        
        public MixedHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
