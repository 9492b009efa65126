/*
 * Finds apps that have a newer version on the server, saves them to the update database and, if
 * the setting allows, queues their downloads. With an app id, only that package is checked.
 * Without one, the update table is cleared and every installed app from LoadInstalledAppsTask's
 * map is sent in batches of ten. The replies are filtered down to installed apps whose server
 * version is higher than the installed one. A MANAGER_UPDATE_FLAG broadcast closes the run when
 * the conditions at the end hold.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.activity.SettingActivity;
import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.AppListBody;
import com.velbeno.store.database.AppUpdateDbHelper;
import com.velbeno.store.loader.HomeAppListLoader;
import com.velbeno.store.request.CheckAppsUpgradeRequest;
import com.velbeno.store.service.DownloadService;
import com.velbeno.store.utils.ThreadPools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppUpdateTask implements Runnable {
    private Context context = BaseApplication.getInstance();
    /**
     * Null selects a full scan of all installed apps. Otherwise the value is passed to
     * setPackageName as the single package to check.
     */
    private String appId;

    public AppUpdateTask() {
    }

    public AppUpdateTask(String appId) {
        this.appId = appId;
    }

    @Override
    public void run() {
        // The table is cleared only on a full scan, so checking one package keeps the other stored
        // updates.
        if (appId == null) {
            AppUpdateDbHelper.getInstance().clearAll();
        }
        boolean hasValidUpdate = false;

        List<AppInfo> apps = null;

        if (appId != null) {
            HomeAppListLoader appsUpgradeLoader = new HomeAppListLoader(context);
            CheckAppsUpgradeRequest appsUpgradeReq = new CheckAppsUpgradeRequest(context, appsUpgradeLoader);
            appsUpgradeReq.setPackageName(appId);
            appsUpgradeReq.execute();

            apps = appsUpgradeLoader.getApps();
        } else {
            // Waiting for the data pool lets a queued LoadInstalledAppsTask finish before its
            // static map is read.
            TaskExecutor.getExecutor(ThreadPools.dataPool).waitForIdle();
            Map<String, ApkInfo> infoMap = LoadInstalledAppsTask.getApkInfos();
            // If the map is still null or empty, a scan is queued and awaited so that the map is
            // filled before requests are built.
            if (infoMap == null || infoMap.size() == 0) {
                TaskExecutor.getExecutor(ThreadPools.dataPool)
                        .execute(new LoadInstalledAppsTask(context));

                TaskExecutor.getExecutor(ThreadPools.dataPool).waitForIdle();
                infoMap = LoadInstalledAppsTask.getApkInfos();
            }

            // check update
            if (infoMap != null) {
                AppListBody body = new AppListBody();
                ArrayList<AppListBody.AppListEntry> list = new ArrayList<AppListBody.AppListEntry>();
                // A batch is sent when count reaches a multiple of ten or the last entry. For
                // example, 23 apps give requests after entries 10, 20 and 23.
                int count = 0;

                for (Map.Entry<String, ApkInfo> entry : infoMap.entrySet()) {
                    AppListBody.AppListEntry entry_ = new AppListBody.AppListEntry();
                    entry_.setPackageName(entry.getValue().getPackageName());
                    entry_.setVersionCode(entry.getValue().getVersionCode());

                    // The signature is null when the lookup throws, so the entry is still sent and
                    // the scan goes on.
                    String signature = getPackageSignature(entry.getValue()
                            .getPackageName());
                    entry_.setSignatureSha1(signature);

                    list.add(entry_);
                    ++count;

                    if (count % 10 == 0 || count == infoMap.size()) {
                        // Gson serializes the list before it is cleared, so each batch carries
                        // only its own entries.
                        body.setAppList(list);
                        String requestBodyJson = new Gson().toJson(body);
                        HomeAppListLoader appsUpgradeLoader = new HomeAppListLoader(context);
                        CheckAppsUpgradeRequest appsUpgradeReq = new CheckAppsUpgradeRequest(context, appsUpgradeLoader);
                        appsUpgradeReq.setJsonBody(requestBodyJson);
                        appsUpgradeReq.execute();

                        // The first non-null reply list is adopted and later replies are appended
                        // to it. A null reply from an early batch leaves apps null until a later
                        // batch fills it.
                        if (apps == null) {
                            apps = appsUpgradeLoader.getApps();
                        } else if (appsUpgradeLoader.getApps() != null) {
                            apps.addAll(appsUpgradeLoader.getApps());
                        }

                        list.clear();
                    }
                }
            }
        }

        if (apps == null || apps.size() == 0) {
            return;
        }

        // 只保留已安装且有更高版本的应用
        for (int i = apps.size() - 1; i >= 0; i--) {
            // The loop walks backwards so that remove(i) never shifts an index still to be
            // visited.
            AppInfo info = apps.get(i);
            if (InstallHelper.isInstalled(context, info.getPackageName())) {
                int installedVersionCode = InstallHelper.getVersionCode(context,
                        info.getPackageName());
                // Equal versions are dropped too. For example, server 12 with installed 12 is not
                // an update.
                if (info.getVersionCode() <= installedVersionCode) {
                    apps.remove(i);
                }
            } else {

                apps.remove(i);
            }
        }

        for (AppInfo info : apps) {
            AppUpdateDbHelper.getInstance().saveApp(info);

            // When auto-download is off, apps are only saved, and hasValidUpdate stays false.
            if (SettingActivity.isAutoDownloadUpdate(context)) {
                File apkFile = DownloadFiles.getFile(BaseApplication.getInstance(), DownloadFiles.getFileName(info.getApkUrl()));
                // An already downloaded valid APK for this URL's file name is not queued again and
                // does not count as a new update.
                if (apkFile != null && DownloadFiles.isValidApk(apkFile.getPath())) {
                    continue;
                }
                Log.i("GetAppUpdateTask", "startAutoDownload:" + info.getTitle());

                DownloadService.enqueueDownload(context, info);
                hasValidUpdate = true;
            }
        }

        // A single-app check broadcasts whenever any update remains. A full scan broadcasts only
        // if at least one download was queued.
        if (appId != null && apps != null && apps.size() > 0) {
            context.sendBroadcast(new Intent(
                    "com.velbeno.store.intent.MANAGER_UPDATE_FLAG"));
        } else {
            if (hasValidUpdate) {
                context.sendBroadcast(new Intent(
                        "com.velbeno.store.intent.MANAGER_UPDATE_FLAG"));
            }
        }
    }

    /**
     * Returns null instead of throwing, so one unreadable package cannot abort the batch.
     */
    private String getPackageSignature(String packageName) {
        String signature = null;
        try {
            signature = InstallHelper.getSignature(context, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }
}
