/*
 * Fetches a banner-style response and keeps its app list and a cursor string. postProcess then
 * works on the list that handleResult stored: it drops apps whose package name is in the exclusion
 * list and passes the rest, with the sort type, to CommonUtils.enqueueDownloads.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.AppBannerResponse;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListLoader2 extends BaseJsonLoader<AppBannerResponse> {

    /**
     * Filled from getBackImage() of the response data.
     */
    private String nextCursor;
    private List<AppInfo> appList;

    private int sortType;
    private List<String> excludedIds;

    public List<AppInfo> getAppList() {
        return appList;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public AppListLoader2(Context context) {
        // A sort type of -1 is used when the caller gives none.
        this(context, -1);
    }

    public AppListLoader2(Context context, int sortType) {
        super(context);
        this.sortType = sortType;
        this.appList = new ArrayList<>();
    }

    public AppListLoader2(Context context, int sortType, List<String> exclude) {
        super(context);
        this.sortType = sortType;
        this.excludedIds = exclude;
        this.appList = new ArrayList<>();
    }

    @Override
    protected boolean handleResult(AppBannerResponse response) throws Exception {
        // If the data object is null, the first line throws, and the exception is logged and
        // swallowed. Both fields keep their earlier values (the empty list from the constructor on
        // a first load), and true is still returned.
        try {
            this.nextCursor = response.getData().getBackImage();
            this.appList = response.getData().getAppList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    protected boolean postProcess() {
        if (appList != null && !appList.isEmpty()) {
            if (excludedIds != null && excludedIds.size() > 0) {
                // Walks from the end so that removing an entry doesn't shift the indexes still to
                // be checked; removing index 3 of 5 leaves 0 to 2 where they were.
                for (int i = appList.size() - 1; i >= 0; --i) {
                    AppInfo info = appList.get(i);
                    if (excludedIds.contains(info.getPackageName())) {
                        appList.remove(i);
                    }
                }
            }

            // Only reached for a non-empty list, but if every app was excluded an empty list is
            // still passed on.
            CommonUtils.enqueueDownloads(appList, sortType);
        }

        return true;
    }
}
