/*
 * Loads an app list response, keeps only its first entry and passes that entry to
 * DownloadService.updateStateFromFile.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.AppListResponse;
import com.velbeno.store.service.DownloadService;

public class AppInfoLoader extends BaseJsonLoader<AppListResponse> {
    private AppInfo appInfo;

    public AppInfoLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(AppListResponse bean) throws Exception {
        // Missing data or an empty list is printed and swallowed. appInfo keeps its earlier value
        // (null at first) and the load still reports success, so callers must check getAppInfo for
        // null.
        try {
            appInfo = bean.getData().getAppList().get(0);
            DownloadService.updateStateFromFile(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

}
