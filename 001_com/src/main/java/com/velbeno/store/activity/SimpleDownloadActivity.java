/*
 * Base for download-list screens: subclasses fill downloadList, and bindData calls reloadList,
 * which merges it with the download service's cached records and maps each APK URL to its row
 * index. A click goes to handleItemAction, which launches, downloads, pauses or installs the app
 * depending on install state and the item's rank. Download callbacks carry only a URL, so
 * refreshItemByUrl uses positionMap to find the row and redraw it through the subclass's
 * updateItemView. Package add and remove broadcasts reset the matching item's rank to 0 and redraw
 * it.
 */
package com.velbeno.store.activity;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.task.InstallRequestQueue;
import com.velbeno.store.tracer.AppTraceInfo;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.SimpleTracer;
import com.velbeno.store.tracer.TracerJsonBuilder;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.SkyReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @功能：封装下载逻辑，实现下载（install）等功能
 */
public abstract class SimpleDownloadActivity extends BaseDownloadActivity {
    /**
     * List backing the item rows; reloadList replaces it with whatever downloadService.mergeCachedInfos
     * returns. The positions used by every method below are indexes into this list.
     */
    protected List<AppInfo> downloadList;
    /**
     * Maps each item's APK URL to its index in downloadList. If two items share a URL, the later
     * index wins because put overwrites.
     */
    private ArrayMap<String, Integer> positionMap = new ArrayMap<String, Integer>();

    /**
     * 启动已安装的应用
     *
     * @param position
     */
    protected boolean launchApp(int position) {
        CommonUtils.launchApp(downloadList.get(position).getPackageName());
        return true;
    }

    /**
     * 开始下载
     */
    protected void startDownload(int position) {
        AppInfo app = downloadList.get(position);
        downloadService.download(app);
        // Rank is set to 7 on the local AppInfo right after the service call, so the row shows the
        // new state before any service callback arrives.
        app.setRank(7);
    }

    /**
     * 暂停下载（下载中或等待中），下次点击继续
     */
    protected void startUpdate(int position) {
        AppInfo app = downloadList.get(position);
        // Despite the method name, this pauses the item's download and then marks it with rank 7,
        // the same value startDownload sets.
        downloadService.pauseDownload(app);
        app.setRank(7);
    }

    protected final void reloadList() {
        if (downloadService != null) {
            // The result replaces downloadList, so the map must be rebuilt from the new list; the
            // whole step is skipped while the service is not yet bound.
            downloadList = downloadService.mergeCachedInfos(downloadList);
            rebuildPositionMap();
        }
    }

    protected final void rebuildPositionMap() {
        if (downloadList != null) {
            // Cleared before refilling so URLs from a previous list can't point at stale indexes.
            positionMap.clear();
            for (int i = 0; i < downloadList.size(); i++) {
                AppInfo info = downloadList.get(i);
                positionMap.put(info.getApkUrl(), i);
            }
        }
    }

    @Override
    protected void bindData() {
        reloadList();
    }

    protected void handleItemAction(int position) {
        // Guards against clicks that arrive before the list loads or after it shrank.
        if (downloadList == null || position < 0 || position >= downloadList.size()) {
            Log.e("SimpleDownloadActivity", "downloadList == null || position < 0 || position >= downloadList.size() !!!");
            return;
        }

        if (downloadService == null) {
            Log.e("SimpleDownloadActivity", "downloadService == null !!!");
            return;
        }

        AppInfo appInfo = downloadList.get(position);
        boolean installed = InstallHelper.isInstalled(appContext, appInfo.getPackageName());
        // An update is offered only when the app is installed and its installed version code is
        // lower than the listed one.
        boolean hasNewVersion = installed
                && InstallHelper.getInstalledVersion(appContext, appInfo.getPackageName()) < appInfo.getVersionCode();
        // Short-circuit order matters: launchApp runs only for an installed, current app, and the
        // switch runs when the app is missing, outdated, or launchApp returned false.
        if (!installed || hasNewVersion || !launchApp(position)) {
            switch (appInfo.getRank()) {
                case 0:
                    // Tracing runs before startDownload so the rating count and promo text it sets
                    // are already on the AppInfo passed to downloadService.download. Ranks 3 to 5
                    // start downloads without this trace; ranks not listed do nothing.
                    startTracedDownload(position, appInfo, false);
                    startDownload(position);
                    break;
                case 1: // 下载中
                case 9:
                    startUpdate(position);
                    break;
                case 2: // 下载完成
                    // The downloaded file is found by the name derived from the APK URL; if none
                    // is returned, nothing happens.
                    File file = DownloadFiles.getDownloadedFile(BaseApplication.getInstance(), DownloadFiles.getFileName(appInfo.getApkUrl()));
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        // While keepDownloading is set, installs are queued by path instead of
                        // being started at once.
                        if (keepDownloading) {
                            InstallRequestQueue.enqueue(path);
                        } else {
                            InstallHelper.installApk(BaseApplication.getInstance(), path, appInfo.getPackageName());
                        }
                    }
                    break;
                case 3:
                case 4:
                case 5:
                    startDownload(position);
                    break;
            }
        }
    }

    protected void startTracedDownload(int position, AppInfo appInfo, boolean totalAll) {
        // With no page name, no tracer is built and nothing is reported, so the rating count and
        // promo text keep their previous values.
        if (getPageName() == null) {
            Log.w("SimpleDownloadActivity", "sky report download. getUmengPageName() is null.");
        } else {
            ArrayList<BaseTracer> tracerList = getTracerList();
            SimpleTracer tracer = createTracer(position);
            boolean isUpdate = InstallHelper.isInstalled(appContext, appInfo.getPackageName())
                    && InstallHelper.getInstalledVersion(appContext, appInfo.getPackageName()) < appInfo.getVersionCode();
            if (isUpdate) {
                tracer.setText("download_upgrade");
                // Rating count records the kind of download: 1 for an upgrade of an installed app,
                // 0 otherwise.
                appInfo.setRatingCount(1);
            } else {
                tracer.setText("download_general");
                appInfo.setRatingCount(0);
            }
            if (totalAll) {
                tracer.setTextA("download_total_all");
            } else {
                tracer.setTextA("download_single_app");
            }
            SkyReporter.reportDownloadApp(tracer, tracerList);
            // The tracer and its parent tracers are serialized into the item's promo text after
            // the report is sent.
            appInfo.setPromoText(TracerJsonBuilder.toJsonWithAppInfo(tracer, tracerList));
        }
    }

    private SimpleTracer createTracer(int position) {
        String pageName = getPageName();
        SimpleTracer tracer = new SimpleTracer(pageName);
        tracer.setClickPosition(position);
        tracer.setAppInfo(new AppTraceInfo(downloadList.get(position)));
        return tracer;
    }

    protected void refreshItemByUrl(String url) {
        if (downloadList == null) {
            return;
        }
        Integer pos = positionMap.get(url);
        // The bound check covers a map entry left over after the list changed but before the map
        // was rebuilt; an unknown URL returns null and is ignored.
        if (pos != null && pos < downloadList.size()) {
            updateItemView(pos);
        }
    }

    protected abstract void updateItemView(int pos);

    @Override
    protected void onPackageAdded(String packageName) {
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }
        for (int i = 0; i < downloadList.size(); i++) {
            AppInfo info = downloadList.get(i);
            // Only the first item with this package name is reset and redrawn because of the
            // break; later duplicates stay unchanged.
            if (TextUtils.equals(info.getPackageName(), packageName)) {
                info.setRank(0);
                updateItemView(i);
                break;
            }
        }
    }

    @Override
    protected void onPackageRemoved(String packageName) {
        // The parent handling runs first, then the first matching row is reset to rank 0 the same
        // way as on install.
        super.onPackageRemoved(packageName);
        if (downloadList == null || downloadList.size() == 0) {
            return;
        }
        for (int i = 0; i < downloadList.size(); i++) {
            AppInfo info = downloadList.get(i);
            if (TextUtils.equals(info.getPackageName(), packageName)) {
                info.setRank(0);
                updateItemView(i);
                break;
            }
        }
    }

    @Override
    public void onSuccess(int requestId, ClientResponse response) {
    }

    @Override
    public void onFailure(int requestId, ClientResponse response) {
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onFailed(String url) {
        // All download-state callbacks below only redraw the row for that URL; the item's state is
        // read back from downloadList inside updateItemView.
        refreshItemByUrl(url);
    }

    @Override
    public void onPaused(String url) {
        refreshItemByUrl(url);
    }

    @Override
    public void onProgress(String url, long length, long bytes) {
        refreshItemByUrl(url);
    }

    @Override
    public void onCancelled(String url) {
        refreshItemByUrl(url);
    }

    @Override
    public void onCompleted(String url, File file) {
        refreshItemByUrl(url);
    }

    @Override
    public void onRemoved(String url) {
        refreshItemByUrl(url);
    }

    @Override
    public void onStarted(String url) {
        refreshItemByUrl(url);
    }
}
