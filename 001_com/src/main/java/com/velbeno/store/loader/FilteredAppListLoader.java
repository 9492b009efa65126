/*
 * Loads an app list, builds a UserInfo2 record for each app, trims the list to keepCount and
 * reorders it. afterParse fills pointsByPackage first, because trimToKeepCount and filterInstalled
 * both read those records. Apps that are loggedIn, or installed and not autoLogin, are removed
 * first when trimming and are moved behind the others when reordering.
 */
package com.velbeno.store.loader;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppBannerResponse;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.PackageBean;
import com.velbeno.store.bean.UserInfo2;
import com.velbeno.store.database.LotteryAppDbHelper;
import com.velbeno.store.service.DownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilteredAppListLoader extends BaseJsonLoader<AppBannerResponse> {
    private List<AppInfo> appList;
    /**
     * Keyed by each app's APK URL. Two apps with the same URL share one entry, and the later one
     * wins.
     */
    private Map<String, UserInfo2> pointsByPackage = new ArrayMap<>();
    private int keepCount;
    private List<PackageBean> installedFilter;

    public List<AppInfo> getAppList() {
        return appList;
    }

    public Map<String, UserInfo2> getPointsByPackage() {
        return pointsByPackage;
    }

    public FilteredAppListLoader(Context context, int keepCount, List<PackageBean> filteredPkg) {
        super(context);
        this.keepCount = keepCount;
        appList = new ArrayList<>();
        // A null filter becomes an empty list, so the branch in afterParse always runs and every
        // app gets a map entry.
        installedFilter = filteredPkg != null ? filteredPkg : new ArrayList<PackageBean>();
    }

    @Override
    protected boolean handleResult(AppBannerResponse bean) throws Exception {
        try {
            // A response without data is swallowed. appList stays as before (empty at first), and
            // afterParse then reports failure.
            appList = bean.getData().getAppList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected boolean afterParse() {
        if (appList == null || appList.isEmpty()) {
            return false;
        }
        if (installedFilter != null) {
            for (AppInfo a : appList) {
                String mibi = a.getBeeCoin();
                UserInfo2 info = new UserInfo2();
                // autoLogin records whether LotteryAppDbHelper reports the package as downloaded.
                info.setAutoLogin(LotteryAppDbHelper.getInstance().isAppDownloaded(a.getPackageName()));
                info.setNickname(a.getApkUrl());
                info.setUserId(a.getPackageName());
                // An empty or "0" getBeeCoin value makes the app loggedIn at once. Otherwise
                // loggedIn is true only if the app's package appears in the filter list.
                if (!TextUtils.isEmpty(mibi) && !TextUtils.equals(mibi, "0")) {
                    info.setToken(mibi);
                    info.setLoggedIn(false);
                    for (PackageBean b : installedFilter) {
                        if (TextUtils.equals(a.getPackageName(), b.getPackageName())) {
                            info.setLoggedIn(true);
                            break;
                        }
                    }
                } else {
                    info.setLoggedIn(true);
                }
                pointsByPackage.put(a.getApkUrl(), info);
            }
        }
        updateDownloadStates();
        // Reordering runs after trimming, so the list is already cut to keepCount.
        List<AppInfo> list = filterInstalled();
        if (list != null) {
            appList = list;
        }
        return true;
    }

    // moves the apps that still can be taken to the front, keeping their order
    private List<AppInfo> filterInstalled() {
        List<AppInfo> list = null;
        if (appList != null) {
            list = new ArrayList<>(appList.size());
            // Example with A and C matching the condition: [A, B, C, D] becomes [B, D, A, C].
            // index marks where the next non-matching app goes, so each group keeps its order.
            int index = 0;
            for (AppInfo a : appList) {
                UserInfo2 info = pointsByPackage.get(a.getApkUrl());
                // An entry always exists here, because afterParse filled one for every app in this
                // same list.
                if (info.isLoggedIn() || (InstallHelper.isInstalled(BaseApplication.getInstance(), a.getPackageName()) && !info.isAutoLogin())) {
                    list.add(a);
                } else {
                    list.add(index, a);
                    index++;
                }
            }
        }
        return list;
    }

    private void updateDownloadStates() {
        if (appList != null) {
            if (keepCount > 0) {
                trimToKeepCount();
            }
            for (int i = appList.size() - 1; i >= 0; i--) {
                DownloadService.updateStateFromFile(appList.get(i));
            }
        }
    }

    private void trimToKeepCount() {
        if (appList != null) {
            if (appList.size() > keepCount) {
                // Walking from the end keeps lower indices valid after each remove. Example: 5
                // apps, keepCount 3, apps 1 and 4 matching; both are removed, leaving apps 0, 2
                // and 3.
                for (int i = appList.size() - 1; i >= 0; i--) {
                    AppInfo a = appList.get(i);
                    UserInfo2 info = pointsByPackage.get(a.getApkUrl());
                    if (info.isLoggedIn() || (InstallHelper.isInstalled(BaseApplication.getInstance(), a.getPackageName())
                            && !info.isAutoLogin())) {
                        if (appList.size() > keepCount) {
                            appList.remove(i);
                        }
                    }
                }
            }
            // If too few matching apps were removed, trailing apps are dropped until exactly
            // keepCount remain.
            if (appList.size() > keepCount) {
                for (int i = appList.size() - 1; i >= 0; i--) {
                    if (appList.size() > keepCount) {
                        appList.remove(i);
                    }
                }
            }
        }
    }
}
