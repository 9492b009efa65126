/*
 * Shows live channels as two kinds of rows: plain channel rows, and rows for channels whose extra
 * field is "1". The second kind also shows the linked app's download status, progress and tag.
 * getItemViewType decides the kind from the channel, and createHolder, bindItem, bindIcon and
 * recycleItem each branch on it the same way, so the type for a position must not change between
 * creating and binding. The adapter keeps its own copy of the channel list, refilled by
 * setChannels.
 */
package com.velbeno.store.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.ChannelInfo;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.widget.LiveDownloadItemView;
import com.velbeno.store.widget.LiveItemView;
import com.velbeno.ui.MetroRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelAdapter extends MetroRecyclerView.MetroAdapter {
    private Context context;
    /**
     * A private copy; after construction it is never null.
     */
    private List<ChannelInfo> channels;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * the constructor
     * 
     * @param context
     * @param channels
     */
    public LiveChannelAdapter(Context context, List<ChannelInfo> channels) {
        this.context = context;
        setChannels(channels);
    }
    
    /**
     * Reuses the same list and copies the given entries into it, so later changes to the caller's
     * list do not show; null leaves it empty. No change notification is sent, so callers must
     * refresh the view.
     */
    public void setChannels(List<ChannelInfo> channels) {
        if (this.channels == null) {
            this.channels = new ArrayList<ChannelInfo>();
        } else {
            this.channels.clear();
        }
        if (channels != null) {
            this.channels.addAll(channels);
        }
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    /**
     * type 1 marks a channel with the extra flag "1", shown with its app's download state
     */
    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the plain row type instead of throwing.
        if (position < 0 || position >= channels.size()) {
            return 0;
        }
        ChannelInfo info = channels.get(position);
        // The null check keeps a channel with no extra on the plain type.
        if (info.getExtra() != null && info.getExtra().equals("1")) {
            return 1;
        }
        return 0;
    }

    @Override
    public void bindItem(MetroRecyclerView.MetroViewHolder holder, int position) {
        ChannelInfo info = channels.get(position);
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            ((LiveHolder)holder).liveView.setName(info.getName());
        } else if (viewType == 1) {
            ((LiveDownloadHolder)holder).downloadView.setName(info.getName());
            AppInfo appInfo = info.getAppInfo();
            // A download row with no linked app gets only its name; status, progress and tag are
            // skipped.
            if (appInfo != null) {
                ((LiveDownloadHolder)holder).downloadView.setDownloadStatus(appInfo.getRank());
                ((LiveDownloadHolder)holder).downloadView.setProgress(appInfo.getRating());
                ((LiveDownloadHolder)holder).downloadView.setTag(appInfo.getPackageName(), appInfo.getVersionCode());
            }
        }
    }

    @Override
    public void bindIcon(MetroRecyclerView.MetroViewHolder holder, int position) {
        ChannelInfo info = channels.get(position);
        int viewType = getItemViewType(position);
        // Both row kinds load the same channel image, turned into a full address by UrlConfig.
        if (viewType == 0) {
            ((LiveHolder)holder).liveView.setImage(UrlConfig.buildMainUrl(info.getChannelImg()));
        } else if (viewType == 1) {
            ((LiveDownloadHolder)holder).downloadView.loadIcon(UrlConfig.buildMainUrl(info.getChannelImg()));
        }
    }

    @Override
    public void recycleItem(MetroRecyclerView.MetroViewHolder holder) {
        // Dispatches on the holder's class rather than a position, so no position lookup is needed
        // when the row is recycled.
        if (holder instanceof LiveHolder) {
            ((LiveHolder)holder).liveView.clearImage();            
        } else if (holder instanceof LiveDownloadHolder) {
            ((LiveDownloadHolder)holder).downloadView.recycleIcon();
        }
    }

    public MetroRecyclerView.MetroViewHolder createHolder(ViewGroup parent, int viewType) {
        MetroRecyclerView.MetroViewHolder holder = null;
        
        if (viewType == 0) {
            holder = new LiveHolder(new LiveItemView(context));
        } else if (viewType == 1) {
            // Any other type yields null; getItemViewType only returns 0 or 1.
            holder = new LiveDownloadHolder(new LiveDownloadItemView(context));
        }
        return holder;
    }

    /**
     * LiveDownloadHolder
     * 
     */
    public static final class LiveDownloadHolder extends MetroRecyclerView.MetroViewHolder {
        LiveDownloadItemView downloadView;

        public LiveDownloadHolder(View view) {
            super(view);
            downloadView = (LiveDownloadItemView)view;
        }
    }

    /**
     * LiveHolder
     * 
     */
    public static final class LiveHolder extends MetroRecyclerView.MetroViewHolder {
        LiveItemView liveView;

        public LiveHolder(View view) {
            super(view);
            liveView = (LiveItemView)view;
        }
    }
}
