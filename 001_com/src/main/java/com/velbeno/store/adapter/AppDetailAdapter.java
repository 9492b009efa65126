/*
 * Base list adapter for app entries. It casts the generic MetroRecyclerView holders and forwards
 * to typed overloads that subclasses can override. Both MetroAdapter's onAttachItem and
 * RecyclerView's onViewAttachedToWindow are routed to attachHolder, which subclasses extend with
 * per-row state. Text is bound in bindItem, while remote icons wait for bindIcon. ApkInfo items
 * carry a local icon, which bindItem sets directly.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.AppDetailItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.List;

public class AppDetailAdapter<T extends AppInfo> extends MetroRecyclerView.MetroAdapter {
    protected List<T> items;
    protected Context context;
    protected int labelType;
    protected boolean showTag;

    /**
     * Defaults showTag to true.
     */
    public AppDetailAdapter(Context context, List<T> items, int labelType) {
        this(context, items, labelType, true);
    }

    public AppDetailAdapter(Context context, List<T> items, int labelType, boolean showTag) {
        this.items = items;
        this.context = context;
        this.labelType = labelType;
        this.showTag = showTag;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Both attach callbacks go through attachHolder so a subclass has one place to restore row
     * state.
     */
    @Override
    public void onAttachItem(MetroRecyclerView.MetroViewHolder holder) {
        attachHolder((AppDetailViewHolder) holder);
    }

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindItem((AppDetailViewHolder) holder, position);
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        bindIcon((AppDetailViewHolder) holder, position);
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        recycleItem((AppDetailViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((AppDetailViewHolder) holder);
    }

    public void bindItem(AppDetailViewHolder holder, int position) {
        AppInfo item = items.get(position);
        holder.detailItemView.setName(item.getTitle());
        if (showTag) {
            holder.detailItemView.setTag(item.getPackageName(), item.getVersionCode());
        }
        // Rows without a short description show the size label and no download count. Rows with
        // one show the description and the download count instead.
        if (TextUtils.isEmpty(item.getShortDesc())) {
            if (labelType == 0) {
                holder.detailItemView.setLabel(item.getApkSize(), item.getVersionName());
            } else if (labelType == 1) {
                holder.detailItemView.setLabel(item.getApkSize(), item.getVisualDownloadNum());
            }
            holder.detailItemView.setDownloadNone();
        } else {
            holder.detailItemView.setShortDesc(position, item.getShortDesc());
            holder.detailItemView.setDownloadNum(showTag, item.getVisualDownloadNum());
        }

        if (item instanceof ApkInfo) {
            ApkInfo apkInfo = (ApkInfo) item;
            holder.detailItemView.setImage(apkInfo.getIcon());
        }
    }

    /**
     * Runs from bindIcon(MetroViewHolder, int) and skips ApkInfo items, whose icon bindItem already set.
     */
    public void bindIcon(AppDetailViewHolder holder, int position) {
        AppInfo item = items.get(position);
        if (!(item instanceof ApkInfo)) {
            String iconUrl = item.getIconUrl();
            // The stored icon URL is passed through UrlConfig.buildMainUrl before it is loaded.
            iconUrl = UrlConfig.buildMainUrl(iconUrl);
            holder.detailItemView.setImage(iconUrl);
        }
    }

    public void recycleItem(AppDetailViewHolder holder) {
        holder.detailItemView.clearImage();
    }

    public AppDetailViewHolder createItemHolder(ViewGroup parent, int viewType) {
        AppDetailItemView itemView = new AppDetailItemView(context);
        return new AppDetailViewHolder(itemView);
    }

    /**
     * Calls the superclass's onAttachItem directly, not this class's override, which would call
     * attachHolder again and recurse.
     */
    public void attachHolder(AppDetailViewHolder holder) {
        super.onAttachItem(holder);
    }

    public static final class AppDetailViewHolder extends MetroRecyclerView.MetroViewHolder {
        AppDetailItemView detailItemView;

        public AppDetailViewHolder(View itemView) {
            super(itemView);
            detailItemView = (AppDetailItemView) itemView;
        }
    }

}
