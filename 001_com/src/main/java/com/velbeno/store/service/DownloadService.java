/*
 * Android service that tracks app downloads for the store and installs the finished ones. Requests
 * arrive as startService intents (startDownload, enqueueDownload) or as calls from bound clients
 * (download, pauseDownload, removeDownload). startTask records the AppInfo in appInfos and
 * queuedIds, both keyed by APK URL, then starts DownloadManager with this service as its callback.
 * Each callback updates the cached AppInfo's rank and rating and notifies the registered
 * listeners; when a download ends, its URL is dropped from both collections. On completion,
 * downloads not marked selected are installed right away.
 */
package com.velbeno.store.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.clientcommon.download.DownloadCallback;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.download.DownloadManager;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.database.AppDownloadDbHelper;
import com.velbeno.store.database.LotteryAppDbHelper;
import com.velbeno.store.task.InstallRequestQueue;
import com.velbeno.store.task.PendingInstallTask;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.PromoReporter;
import com.velbeno.store.utils.ReportTask;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.store.widget.StorageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service implements DownloadCallback {

    /**
     * Guards additions to and removals from queuedIds.
     */
    private final Object lock = new Object();
    
    private DownloadManager downloadManager;
    private DownloadBinder binder;
    private List<DownloadListener> listeners;
    /**
     * APK URLs of the downloads this service has started and not yet seen end; addQueued puts the
     * newest at index 0.
     */
    private List<String> queuedIds;
    /**
     * Live AppInfo objects per APK URL. Callbacks receive only the URL, and through this map they
     * update the same objects that getCachedInfo and mergeCachedInfos hand to callers.
     */
    private Map<String, AppInfo> appInfos;
    /**
     * Static so that the static installApp can read it; when set, installs go to
     * InstallRequestQueue instead of the installer.
     */
    private static boolean silentMode;

    /**
     * The service passes the APK URL as the appId argument of each callback.
     */
    public interface DownloadListener {
        public void onStarted(String appId);
        public void onProgress(String appId, long receivedBytes, long totalBytes);
        public void onCompleted(String appId, File file);
        public void onFailed(String appId);
        public void onPaused(String appId);
        public void onCancelled(String appId);
        public void onRemoved(String appId);
    }
    
    /**
     * Lets bound clients in the same process call the service directly.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static void startDownload(
            Context context, String apkUrl, String appId, long apkSize, String packageName, int versionCode) {
        Intent intent = new Intent(context, DownloadService.class);
        AppInfo downloadInfo = new AppInfo();
        downloadInfo.setApkUrl(apkUrl);
        downloadInfo.setAppId(appId);
        downloadInfo.setApkSize(apkSize);
        downloadInfo.setPackageName(packageName);
        downloadInfo.setVersionCode(versionCode);
        intent.putExtra("downloadInfo", downloadInfo);
        context.startService(intent);
    }

    /**
     * Marks the info as selected, so onDownloadCompleted will not install it and onDownloadFailed
     * shows no toast for it.
     */
    public static void enqueueDownload(Context context, AppInfo downloadInfo) {
        Intent intent = new Intent(context, DownloadService.class);
        downloadInfo.setSelected(true);
        intent.putExtra("downloadInfo", downloadInfo);
        context.startService(intent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = DownloadManager.getInstance(this);
        binder = new DownloadBinder();
        listeners = new ArrayList<DownloadListener>();
        appInfos = new ArrayMap<String, AppInfo>();
        queuedIds = new ArrayList<String>();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent, or an intent without downloadInfo, starts nothing.
        if (intent != null && intent.hasExtra("downloadInfo")) {
            AppInfo downloadInfo = intent.getParcelableExtra("downloadInfo");
            startTask(downloadInfo, downloadInfo.isSelected());
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Returns null, not an empty list, for null or empty input. Entries whose URL is being tracked
     * are replaced by the cached object: with [A, B] and B downloading, the result is [A,
     * cachedB].
     */
    public List<AppInfo> mergeCachedInfos(List<AppInfo> infoList) {
        if (infoList == null || infoList.size() == 0) {
            return null;
        }
        
        List<AppInfo> resultList = new ArrayList<AppInfo>(infoList.size());
    
        for (AppInfo info: infoList) {
            if (appInfos.containsKey(info.getApkUrl())) {
                resultList.add(appInfos.get(info.getApkUrl()));
            } else {
                resultList.add(info);
            }
        }
        
        return resultList;
    }
    
    public AppInfo getCachedInfo(AppInfo info) {
        if (info == null) {
            return null;
        }
        
        AppInfo cachedInfo = appInfos.containsKey(info.getApkUrl())
                ? appInfos.get(info.getApkUrl())
                : info;
        return cachedInfo;
    }
    
    /**
     * Downloads started here are not selected, so they are installed as soon as they complete.
     */
    public void download(AppInfo info) {
        startTask(info, false);
    }
    
    private void startTask(AppInfo info, boolean isSelected) {
        // A URL that is already queued is ignored, so starting the same download twice has no
        // effect.
        if (info == null || isQueued(info)) {
            return;
        }

        info.setSelected(isSelected);
        // The info goes into the map and the queue before the manager starts, so callbacks for
        // this URL find it.
        appInfos.put(info.getApkUrl(), info);
        addQueued(info);
        recordDownloadStart(info);
        AppLog.log("DownloadService", "DownloadUrl:" + info.getApkUrl());
        downloadManager.start(info.getApkUrl(), info.getApkMd5(), this);
    }
    
    /**
     * The URL leaves the queue at once, so startTask can start it again. The appInfos entry stays,
     * so the paused callback can still update its rank.
     */
    public void pauseDownload(AppInfo info) {
        if (isQueued(info)) {
            removeQueued(info.getApkUrl());
        }
        downloadManager.pause(info.getApkUrl());
    }
    
    public void removeDownload(AppInfo info) {
        // An active download is removed through the manager, and onDownloadRemoved does the
        // cleanup. Otherwise the service deletes the database record and the file itself.
        if (isQueued(info)) {
            downloadManager.remove(info.getApkUrl());
        } else {
            recordDownloadAdded(info.getApkUrl());
            deleteApkFile(info.getApkUrl());
            appInfos.remove(info.getApkUrl());
        }
    }

    public boolean isDownloading(AppInfo info) {
        return isQueued(info);
    }
    
    private boolean isQueued(AppInfo info) {
        return queuedIds.contains(info.getApkUrl());
    }
    
    private void addQueued(AppInfo info) {
        synchronized (lock) {
            queuedIds.add(0, info.getApkUrl());
        }
    }
    
    private void recordDownloadStart(final AppInfo info) {
        // Downloads without a title are not written to either database.
        if (ParamUtils.isEmpty(info.getTitle())) {
            return;
        }
        TaskExecutor.getExecutor(ThreadPools.DATABASE).execute(new Runnable() {
            @Override
            public void run() {
                AppDownloadDbHelper.getInstance().saveDownloading(info);
                LotteryAppDbHelper.getInstance().saveDownloadApp(
                        info.getDisplayId(), info.getPackageName(), info.getVersionCode());
            }
        });
    }
    
    private void removeQueued(String apkUrl) {
        synchronized (lock) {
            queuedIds.remove(apkUrl);
        }
    }
    
    /**
     * Deletes the download record for the URL on the database executor.
     */
    private void recordDownloadAdded(final String apkUrl) {
        TaskExecutor.getExecutor(ThreadPools.DATABASE).execute(new Runnable() {
            @Override
            public void run() {
                AppDownloadDbHelper.getInstance().deleteByApkUrl(apkUrl);
            }
        });
    }
    
    private void deleteApkFile(final String apkUrl) {
        TaskExecutor.getExecutor(ThreadPools.FILE_IO).execute(new Runnable() {
            @Override
            public void run() {
                // The file is found through the URL-derived name, the same lookup
                // updateStateFromFile uses.
                File file = DownloadFiles.getFile(BaseApplication.getInstance(), DownloadFiles.getFileName(apkUrl));
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        });
    }
    
    public void addListener(DownloadListener listener) {
        // Null is ignored; duplicates are allowed, so a listener added twice gets each event
        // twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }
    
    public void removeListener(DownloadListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onDownloadStarted(String apkUrl) {
        AppInfo appInfo = appInfos.get(apkUrl);
        if (appInfo != null) {
            appInfo.setRank(9);
        }
        for (int i = 0, size = listeners.size(); i < size; i ++) {
            listeners.get(i).onStarted(apkUrl);
        }
    }

    @Override
    public void onDownloadPaused(String apkUrl) {
        AppInfo appInfo = appInfos.get(apkUrl);
        if (appInfo != null) {
            appInfo.setRank(4);
        }
        AnalyticsEvents.reportDownloadPaused();
        for (int i = 0, size = listeners.size(); i < size; i ++) {
            listeners.get(i).onPaused(apkUrl);
        }
    }

    @Override
    public void onDownloadProgress(String apkUrl, long receivedBytes, long totalBytes) {
        AppInfo appInfo = appInfos.get(apkUrl);
        if (appInfo != null) {
            appInfo.setRank(1);
            // The rating holds the fraction received: 2,500,000 of 10,000,000 bytes gives 0.25.
            // With totalBytes 0 the double division yields NaN or Infinity rather than throwing.
            double d = (double) receivedBytes/ (double) totalBytes;
            appInfo.setRating((float) d);
        }
        for (int i = 0, size = listeners.size(); i < size; i ++) {
            listeners.get(i).onProgress(apkUrl, receivedBytes, totalBytes);
        }
    }
    
    @Override
    public void onDownloadCompleted(final String apkUrl, File file) {
        final AppInfo info = appInfos.get(apkUrl);
        if (info != null) {
            info.setRank(2);
            info.setRating(1.0f);
        }
        AnalyticsEvents.reportDownloadSuccess();
        // The URL leaves the queue before listeners are told, so isDownloading already returns
        // false inside onCompleted.
        removeQueued(apkUrl);
        for (int i = 0, size = listeners.size(); i < size; i ++) {
            listeners.get(i).onCompleted(apkUrl, file);
        }
        if (info != null) {
            // The report is built while rank is 2, the value set just above.
            com.velbeno.store.task.TaskExecutor.execute(
                    new ReportTask(info.getDisplayId(), info.getRank(),
                            info.getRatingCount(), String.valueOf(info.getVersionCode()),
                            info.getVersionName(), info.getPackageName()));
            PromoReporter.report(info.getPromoText());
            TaskExecutor.getExecutor(ThreadPools.DATABASE).execute(new Runnable() {
                @Override
                public void run() {
                    AppDownloadDbHelper.getInstance().saveDownloaded(
                            info.getDisplayId(), "", String.valueOf(info.getRatingCount()), info.getPackageName(), info.getVersionCode(), info.getPromoText());
                }
            });
            // The entry is dropped before installing; later calls to getCachedInfo return the
            // caller's own object.
            appInfos.remove(apkUrl);
            if (!info.isSelected()) {
                // Only downloads that are not selected are installed, using the current top
                // activity.
                installApp(BaseApplication.getInstance().getTopActivity(), info.getPackageName(), info.getVersionCode(), file.getAbsolutePath());
            }
        }
    }

    /**
     * Compares the installed version with the one downloaded. Installed 12 and downloaded 10 leads
     * to uninstall followed by a queued install. Installed 10 and downloaded 10 goes straight to
     * install, because the test is strictly greater.
     */
    public static void installApp(Activity activity, String packageName, int versionCode, String apkPath) {
        // A newer version is installed: uninstall it first and install this one afterwards
        if (InstallHelper.isInstalled(BaseApplication.getInstance(), packageName)
                && CommonUtils.getPackageVersionCode(packageName, BaseApplication.getInstance()) > versionCode) {
            try {
                CustomToast.showLongRes(BaseApplication.getInstance(), AppResourceIds.StringIds.install_low_version_app);
                InstallHelper.uninstall(activity, packageName);
                // The install is queued with the path, to run after the uninstall.
                PendingInstallTask.getInstance().enqueue(packageName, versionCode, apkPath);
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsEvents.reportUninstallFailed();
            }
        } else if (silentMode) {
            // Silent mode queues the path instead of opening the installer.
            InstallRequestQueue.enqueue(apkPath);
        } else {
            InstallHelper.install(BaseApplication.getInstance(), apkPath, packageName);
        }
    }

    @Override
    public void onDownloadFailed(String apkUrl) {
        AppInfo info = appInfos.get(apkUrl);
        if (info != null) {
            info.setRank(5);
            // Toasts go only to downloads that are not selected; a missing title uses the generic
            // error text.
            if (!info.isSelected()) {
            	if (!hasEnoughStorage()) {
                	CustomToast.showLong(this, getString(AppResourceIds.StringIds.storage_not_enough));
                } else {
                    String appName = info.getTitle();
                    if (ParamUtils.isEmpty(appName)) {
                        CustomToast.showLong(this, getString(AppResourceIds.StringIds.download_error2));
                    } else {
                        CustomToast.showLong(this, getString(AppResourceIds.StringIds.download_error, appName));
                    }
                }
            }
        }
        removeQueued(apkUrl);
        for (int i = 0, size = listeners.size(); i < size; i ++) {
            listeners.get(i).onFailed(apkUrl);
        }
        appInfos.remove(apkUrl);
    }
    
    /**
     * Returns false only when the first value from getSpaceStats is below 10 MB (10,485,760
     * bytes); when the stats are null, storage counts as enough.
     */
    private boolean hasEnoughStorage() {
        final String storePath = DownloadFiles.getDownloadDir(this);
        long[] spaceSize = StorageView.getSpaceStats(this, storePath);
        
        if (spaceSize != null && spaceSize[0] < 10 * 1024 * 1024) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Cancel and remove follow the same cleanup order: set rank 4, leave the queue, notify, then
     * drop the cache entry.
     */
    @Override
    public void onDownloadCancelled(String apkUrl) {
        AppInfo appInfo = appInfos.get(apkUrl);
        if (appInfo != null) {
            appInfo.setRank(4);
        }
        removeQueued(apkUrl);
        for (int i = 0, size = listeners.size(); i < size; i ++) {
            listeners.get(i).onCancelled(apkUrl);
        }
        appInfos.remove(apkUrl);
    }

    @Override
    public void onDownloadRemoved(String apkUrl) {
        AppInfo appInfo = appInfos.get(apkUrl);
        if (appInfo != null) {
            appInfo.setRank(4);
        }
        removeQueued(apkUrl);

        for (int i = 0, size = listeners.size(); i < size; i ++) {
            listeners.get(i).onRemoved(apkUrl);
        }
        appInfos.remove(apkUrl);
    }

    @Override
    public void onDownloadDeleted(String apkUrl) {
        removeQueued(apkUrl);
        recordDownloadAdded(apkUrl);
        appInfos.remove(apkUrl);
    }
    
    /**
     * Rebuilds progress from the file on disk. 5 MB present of a 20 MB APK gives rating 0.25 and
     * rank 4. A file of exactly the APK size gives rank 2, the value onDownloadCompleted uses.
     * ratingCount becomes 1 when the package is installed and 0 when it is not. If no file is
     * found, info is left unchanged.
     */
    public static void updateStateFromFile(AppInfo info) {
        File file = DownloadFiles.getFile(
                BaseApplication.getInstance(), DownloadFiles.getFileName(info.getApkUrl()));
        if (file != null) {
            long size = file.length();
            long totalSize = Long.valueOf(info.getApkSize()).longValue();
            // This is float division, so an APK size of 0 yields NaN or Infinity rather than an
            // exception.
            float rating = (float) size / totalSize;
            info.setRating(rating);
            if (file.length() == info.getApkSize()) {
                info.setRank(2);
            } else {
                info.setRank(4);
            }
            if (InstallHelper.isInstalled(BaseApplication.getInstance(), info.getPackageName())) {
                info.setRatingCount(1);
            } else {
                info.setRatingCount(0);
            }
        }
    }

    /**
     * Global switch that applies to every later installApp call in the process.
     */
    public static void setSilentMode(boolean silent) {
        silentMode = silent;
    }
}
