/*
 * Turns a live listing into categories that each carry their own channels. postProcess adds each
 * channel to every category whose id appears in the channel's comma-separated category field. For
 * categories of type 1, it first fetches the channel's app info through a nested
 * BatchAppInfoRequest. Afterwards the flat channel list is cleared and only the categories are
 * exposed.
 */
package com.velbeno.store.loader;

import android.content.Context;
import android.text.TextUtils;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.CategoryInfo;
import com.velbeno.store.bean.ChannelInfo;
import com.velbeno.store.bean.LiveInfo;
import com.velbeno.store.request.BatchAppInfoRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveLoader extends BaseJsonLoader<LiveInfo> {

    /**
     * Kept as its own field because the nested loaders and requests in postProcess need it.
     */
    private Context context;
    private LiveInfo liveInfo;
    private List<CategoryInfo> categories;

    public List<CategoryInfo> getCategories() {
        return categories;
    }

    public LiveLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected boolean handleResult(LiveInfo liveInfo) throws Exception {
        this.liveInfo = liveInfo;
        return true;
    }

    @Override
    protected boolean postProcess() {
        // Returns false, leaving categories null, when the response, its category list or its
        // channel list is missing.
        if (liveInfo == null) {
            return false;
        }

        List<CategoryInfo> categories = liveInfo.getCategoryList();
        if (categories == null) {
            return false;
        }

        List<ChannelInfo> channels = liveInfo.getChannelList();
        if (channels == null) {
            return false;
        }

        for (CategoryInfo category : categories) {
            List<ChannelInfo> cateChannel = new ArrayList<ChannelInfo>();
            category.setChannelInfos(cateChannel);

            for (ChannelInfo channel : channels) {
                String categoryId = channel.getChannelCategory();
                if (categoryId == null) {
                    continue;
                }
                // A field of "3,7" becomes ["3", "7"], so the channel joins both category 3 and
                // category 7. Ids are compared as exact strings, so a space after a comma prevents
                // a match.
                List<String> ids = Arrays.asList(categoryId.split(","));
                if (ids == null || ids.size() <= 0) {
                    continue;
                }

                if (!ids.contains(category.getId())) {
                    continue;
                }

                // type "1" channels need their app info loaded first
                if (!TextUtils.isEmpty(category.getType()) && category.getType().equals("1")) {
                    // One request is made per matching channel in each type-1 category. A channel
                    // whose app info comes back null is left out of that category.
                    AppInfoLoader loader = new AppInfoLoader(context);
                    BatchAppInfoRequest request = new BatchAppInfoRequest(context, loader);
                    request.setAppIds(channel.getChannelId());
                    request.execute();
                    AppInfo appInfo = loader.getAppInfo();
                    if (appInfo == null) {
                        continue;
                    }
                    channel.setAppInfo(appInfo);
                }
                cateChannel.add(channel);
                // The same channel object is shared, so when it belongs to several categories the
                // type of the last category processed is the one that stays.
                channel.setExtra(category.getType());
            }
        }

        // The per-category lists hold their own references, so clearing the response's channel
        // list leaves them intact.
        channels.clear();
        this.categories = categories;
        return true;
    }
}
