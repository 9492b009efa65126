/*
 * Keeps the recommended-app list from the parsed response for getAppList.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.RecommendAppsResponse;

import java.util.List;

public class AppListLoader extends BaseJsonLoader<RecommendAppsResponse> {
    private List<AppInfo> appList;

    public List<AppInfo> getAppList() {
        return appList;
    }

    public AppListLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(RecommendAppsResponse bean) throws Exception {
        // There is no try here, so a response without data throws out of handleResult and appList
        // is not set.
        appList = bean.getData().getRecommendApps();
        return true;
    }
}
