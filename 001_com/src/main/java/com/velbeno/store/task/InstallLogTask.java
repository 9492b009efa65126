/*
 * Reports an install or update of one package to the server. It waits for the io pool and, when no
 * AppInfo was passed in, looks up the downloaded record for the installed version. An install
 * (type 0) is reported to analytics at most once per package and version. A download-log request
 * with a derived update type follows. On success, the download and report records for that version
 * are deleted.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.util.Log;

import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.database.AppDownloadDbHelper;
import com.velbeno.store.database.DataReportDbHelper;
import com.velbeno.store.loader.FlagLoader;
import com.velbeno.store.request.DownloadLogRequest;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.SkyReporter;
import com.velbeno.store.utils.ThreadPools;

public class InstallLogTask implements Runnable {
    private Context context = BaseApplication.getInstance();
    private String packageName;
    /**
     * 0 is handled as an install. Any other value is sent as update type 3.
     */
    private int installType;
    private AppInfo appInfo;

    public InstallLogTask(String packageName, int installType) {
        this.packageName = packageName;
        this.installType = installType;
    }

    public InstallLogTask(AppInfo appInfo, int installType) {
        this.packageName = appInfo.getPackageName();
        this.installType = installType;
        this.appInfo = appInfo;
    }

    @Override
    public void run() {
        // Letting queued io-pool work finish first means the download database reflects pending
        // writes before it is read.
        TaskExecutor.getExecutor(ThreadPools.ioPool).waitForIdle();

        if (appInfo == null) {
            // The lookup uses the currently installed version code. With no record, nothing is
            // reported.
            appInfo = AppDownloadDbHelper.getInstance()
                    .getDownloaded(packageName,
                            CommonUtils.getPackageVersionCode(packageName, context));
            if (appInfo == null) {
                Log.e("InstallLogTask", "no appId in packageName:" + packageName);
                return;
            }
        }

        int versionCode = CommonUtils.getPackageVersionCode(packageName, context);
        String versionName = CommonUtils.getPackageVersionName(packageName, context);

        String appId = appInfo.getDisplayId();
        String apkVersionCode = String.valueOf(appInfo.getVersionCode());
        String installCode = String.valueOf(appInfo.getRatingCount());

        if (installType == 0) {
            // The report table makes the analytics call fire at most once per package and version.
            if (!DataReportDbHelper.getInstance().hasReport(packageName, versionCode)) {
                AnalyticsEvents.reportInstallSuccess();
                SkyReporter.reportInstallSuccess(appInfo.getPromoText());
                DataReportDbHelper.getInstance().insertReport(packageName, versionCode);
            }
        }

        FlagLoader flag = new FlagLoader(context);
        int updateType = 3;
        // For example, type 0 with a rating count of 1 sends 5, type 0 otherwise sends 2, and any
        // other type sends 3.
        if (installType == 0) {
            updateType = (appInfo != null && appInfo.getRatingCount() == 1)
                    ? 5 : 2;
        }
        DownloadLogRequest req = new DownloadLogRequest(context, flag);
        req.setDownloadInfo(appId, apkVersionCode, versionName, packageName, String.valueOf(updateType));
        req.execute();
        // The records are deleted only on success, so a failed request leaves both in place.
        if (flag.isSuccess()) {
            Log.i("InstallLogTask", "install report:" +appId + "   packageName:" + packageName
                    + "  installType:" +installCode);
            AppDownloadDbHelper.getInstance().deleteDownloaded(packageName, versionCode);
            DataReportDbHelper.getInstance().deleteReport(packageName, versionCode);
        }
    }
}
