/*
 * On boot, when the network is up and the close counter allows, checks for a newer client version
 * first. If its APK is cached or downloaded and passes the MD5 check, the upgrade dialog is shown.
 * Otherwise the task gathers server-side updates for installed apps in batches of ten and opens
 * the recommend activity with them. Lists with fewer than four apps are padded from the "tctj"
 * album. The static helpers keep the last boot time and a counter in ConfigStore;
 * shouldShowBootRecommend reads them, and recordBootDialogShown advances them.
 */
package com.velbeno.store.task;

import com.velbeno.clientcommon.util.NetworkUtils;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.clientcommon.cache.PicCacheDownloader;
import com.velbeno.clientcommon.cache.CacheFiles;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.activity.BootActivityDialog;
import com.velbeno.store.activity.BootRecommendActivity;
import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.bean.AppListBody;
import com.velbeno.store.bean.NewVersionInfo;
import com.velbeno.store.loader.AppListLoader2;
import com.velbeno.store.loader.HomeAppListLoader;
import com.velbeno.store.loader.VersionLoader;
import com.velbeno.store.request.AlbumDetailByIdRequest;
import com.velbeno.store.request.CheckAppsUpgradeRequest;
import com.velbeno.store.request.ClientVersionRequest;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.ThreadPools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BootRecommendTask implements Runnable {

    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        // Without a network, neither the version check nor the recommendations run.
        if (!NetworkUtils.isNetworkAvailable(context))
            return;

        if (!shouldShowBootRecommend()) {
            return;
        }

        //比较是否升级
        boolean isNewVersion = false;
        VersionLoader loader = new VersionLoader(context);
        ClientVersionRequest request = new ClientVersionRequest(context, loader);
        request.execute();
        NewVersionInfo info = loader.getVersionInfo();
        // The upgrade APK URL is built from the server path and cached under "myapp". A download
        // starts only when no cached file exists.
        if (info != null && info.isUpgradable()) {
            String url = ParamUtils.buildUrl("www.appshop.example" , info.getUrl());
            String filePath = CacheFiles.getCachePath(context, "myapp", url);
            File file = new File(filePath);
            if (!file.exists()) {
                PicCacheDownloader downloader = new PicCacheDownloader(context, url, "myapp");
                // download() may return null. file then still points at the missing cache path, so
                // the exists check below fails and recommendations run instead.
                filePath = downloader.download();
                if (filePath != null) {
                    file = new File(filePath);
                }
            }

            // The MD5 check runs only when the server sends a hash. A null or mismatching file
            // hash deletes the file, which suppresses the dialog.
            if (!TextUtils.isEmpty(info.getMd5())) {
                String md5 = HashUtils.getFileMd5(file);
                if (md5 == null && file != null && file.exists()) {
                    file.delete();
                }
                // 验证文件的MD5
                if (!info.getMd5().equalsIgnoreCase(md5) && file != null && file.exists()) {
                    file.delete();
                }
            }
            // isNewVersion is set only when a verified file remains. Otherwise the recommendation
            // path runs.
            if (file.exists()) {
                isNewVersion = true;
                String newVersionName = info.getNewVersionName();
                String desc = info.getDesc();

                BootActivityDialog.start(context, filePath, newVersionName, desc);
            }
        }
        if (!isNewVersion) {
            ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
            //获取已安装的应用
            TaskExecutor.getExecutor(ThreadPools.dataPool).waitForIdle();
            // The task waits for the data pool before reading the shared map. If the map is empty,
            // it runs a scan and waits again.
            Map<String, ApkInfo> mapApps = LoadInstalledAppsTask.getApkInfos();
            if (mapApps == null || mapApps.size() == 0) {
                TaskExecutor.getExecutor(ThreadPools.dataPool)
                        .execute(new LoadInstalledAppsTask(context));
                TaskExecutor.getExecutor(ThreadPools.dataPool).waitForIdle();
                mapApps = LoadInstalledAppsTask.getApkInfos();
            }

            // check update
            if (mapApps != null) {
                AppListBody body = new AppListBody();
                ArrayList<AppListBody.AppListEntry> list = new ArrayList<AppListBody.AppListEntry>();
                int count = 0;

                for (Map.Entry<String, ApkInfo> entry : mapApps.entrySet()) {
                    AppListBody.AppListEntry entry_ = new AppListBody.AppListEntry();
                    entry_.setPackageName(entry.getValue().getPackageName());
                    entry_.setVersionCode(entry.getValue().getVersionCode());
                    String signureString = getPackageSignature(entry.getValue()
                            .getPackageName());
                    entry_.setSignatureSha1(signureString);

                    list.add(entry_);
                    ++count;

                    // Batches work as in AppUpdateTask. For example, 15 apps give one request
                    // after 10 entries and one after 15.
                    if (count % 10 == 0 || count == mapApps.size()) {
                        body.setAppList(list);

                        String requestBodyJson = new Gson().toJson(body);
                        HomeAppListLoader appsUpgradeLoader = new HomeAppListLoader(context);
                        CheckAppsUpgradeRequest appsUpgradeReq = new CheckAppsUpgradeRequest(context, appsUpgradeLoader);
                        appsUpgradeReq.setJsonBody(requestBodyJson);
                        appsUpgradeReq.execute();

                        // apps was created non-null above, so both branches append each batch's
                        // non-null reply.
                        if (apps == null) {
                            if (appsUpgradeLoader.getApps() != null) {
                                apps.addAll(appsUpgradeLoader.getApps());
                            }
                        } else {
                            if (appsUpgradeLoader.getApps() != null) {
                                apps.addAll(appsUpgradeLoader.getApps());
                            }
                        }

                        list.clear();
                    }
                }
            }

            // Fewer than four updates triggers padding from the "tctj" album.
            if (apps == null || apps.size() < 4) {
                AppListLoader2 appList = new AppListLoader2(context);
                AlbumDetailByIdRequest req = new AlbumDetailByIdRequest(context, appList, "tctj");
                req.execute();

                // i counts the update apps already in the list, and slots i to 3 are filled from
                // the start of the album. For example, one update and a five-item album adds album
                // items 0 to 2, giving four apps. A two-item album adds items 0 and 1, giving
                // three.
                int i = 0;
                if (apps == null) {
                    apps = new ArrayList<AppInfo>();
                } else {
                    i = apps.size();
                }
                if (appList.getAppList() != null) {
                    for (int j = i; j < 4; j++) {
                        if ((j - i) >= 0 && (j - i) < appList.getAppList().size()) {
                            apps.add(appList.getAppList().get(j - i));
                        }
                    }
                }
                // The flag is false for a padded list and true when four or more updates were
                // found. Nothing starts if the list stays empty.
                if (!apps.isEmpty()) {
                    BootRecommendActivity.start(context, new ArrayList<AppInfo>(apps), false);
                }
            } else {
                BootRecommendActivity.start(context, new ArrayList<AppInfo>(apps), true);
            }
        }
    }

    /**
     * Stored under type code 3, the same code isBootDialogExpired reads a long with.
     */
    private static void recordBootTime() {
        ConfigStore.getInstance(BaseApplication.getInstance()).putValue(
                3,
                "prefs_key_boot_time",
                System.currentTimeMillis());
    }

    private static void setDialogCloseCount(int count) {
        ConfigStore.getInstance(BaseApplication.getInstance()).putValue(
                0,
                "prefs_key_boot_dialog_close_count", count);
    }

    public static void resetBootDialog() {
        recordBootTime();
        setDialogCloseCount(0);
    }

    public static boolean isBootDialogExpired() {
        // The duration is 14 days in milliseconds, 1,209,600,000. The 1000L factor makes the last
        // multiplication long.
        long duration = 14 * 24 * 3600 * 1000L;
        Object obj = ConfigStore.getInstance(BaseApplication.getInstance()).getValue(
                3,
                "prefs_key_boot_time", -1L);
        // The default is -1, so a time never recorded gives -1 + duration, which is below now. The
        // first check therefore counts as expired and triggers a reset.
        if (obj != null) {
            return ((Long)obj).longValue() + duration < System.currentTimeMillis();
        }
        return false;
    }

    /**
     * Reads under type code 0 with default 0, the same code setDialogCloseCount writes.
     */
    private static int getDialogCloseCount() {
        int count = 0;
        Object obj = ConfigStore.getInstance(BaseApplication.getInstance()).getValue(
                0,
                "prefs_key_boot_dialog_close_count", 0);
        if (obj != null) {
            count = (Integer)obj;
        }
        return count;
    }

    /**
     * Returns null instead of throwing, so one unreadable package does not stop the batch.
     */
    private String getPackageSignature(String packageName) {
        String signatureString = null;
        try {
            signatureString = InstallHelper.getSignature(context, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatureString;
    }

    /**
     * Boot recommendations show until they have been closed three times; 14 days after they were
     * last shown, the count starts over.
     */
    private static boolean shouldShowBootRecommend() {
        if (isBootDialogExpired()) {
            resetBootDialog();
        }
        // The expiry reset happens before the count is read, so a count older than 14 days reads
        // as 0 here.
        return getDialogCloseCount() < 3;
    }

    /**
     * Updates the stored time and raises the counter, capped at 3. For example, a count of 2
     * becomes 3, which makes shouldShowBootRecommend return false until 14 days pass.
     */
    public static void recordBootDialogShown() {
        recordBootTime();

        int closeCount = getDialogCloseCount();
        closeCount++;
        setDialogCloseCount(closeCount <= 3 ? closeCount : 3);
    }
}
