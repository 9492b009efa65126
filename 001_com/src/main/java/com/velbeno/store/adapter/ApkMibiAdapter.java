/*
 * Shows paid-download entries. Each entry wraps an ApkInfo, which supplies the title, tag, label
 * and icon, while the whole wrapper is handed to the row view through setMibiTag. The generic
 * MetroAdapter callbacks cast the holder and forward to typed overloads. bindIcon does nothing
 * because bindItem already sets the icon from the APK info.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.ApkDownloadInfo;
import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.widget.ApkMibiItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class ApkMibiAdapter extends MetroRecyclerView.MetroAdapter {
    protected List<ApkDownloadInfo> items;
    protected Context context;
    protected int labelType;
    protected boolean showTag;

    public ApkMibiAdapter(Context context, List<ApkDownloadInfo> items,
                          int labelType, boolean showTag) {
        this.items = items;
        this.context = context;
        this.labelType = labelType;
        this.showTag = showTag;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindItem((ApkMibiViewHolder) holder, position);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindIcon((ApkMibiViewHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        recycleItem((ApkMibiViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindItem(ApkMibiViewHolder holder, int position) {
        ApkDownloadInfo mibiInfo = items.get(position);
        ApkInfo item = mibiInfo.getApkInfo();
        holder.mibiItemView.setName(item.getTitle());
        if (showTag) {
            holder.mibiItemView.setTag(item.getPackageName(), item.getVersionCode());
        }
        // labelType 0 pairs the size with the version name and 1 pairs it with the download count.
        // Any other value leaves the label unset.
        if (labelType == 0) {
            holder.mibiItemView.setLabel(item.getApkSize(), item.getVersionName());
        } else if (labelType == 1) {
            holder.mibiItemView.setLabel(item.getApkSize(), item.getVisualDownloadNum());
        }
        holder.mibiItemView.setImage(item.getIcon());
        holder.mibiItemView.setMibiTag(mibiInfo);
    }

    public void bindIcon(ApkMibiViewHolder holder, int position) {
    }

    /**
     * Clears the image when the holder is recycled so a reused row does not briefly show the
     * previous icon.
     */
    public void recycleItem(ApkMibiViewHolder holder) {
        holder.mibiItemView.clearImage();
    }

    public ApkMibiViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ApkMibiItemView itemView = new ApkMibiItemView(context);
        return new ApkMibiViewHolder(itemView);
    }

    public static final class ApkMibiViewHolder extends MetroRecyclerView.MetroViewHolder {
        ApkMibiItemView mibiItemView;

        public ApkMibiViewHolder(View itemView) {
            super(itemView);
            mibiItemView = (ApkMibiItemView) itemView;
        }
    }
}
