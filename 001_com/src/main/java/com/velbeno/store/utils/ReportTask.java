package com.velbeno.store.utils;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.loader.FlagLoader;
import com.velbeno.store.request.DownloadLogRequest;

/** Reports a finished download to the store's download log, as InstallLogTask does for installs. */
public class ReportTask implements Runnable {
    private final String appId;
    private final String versionCode;
    private final String versionName;
    private final String packageName;

    public ReportTask(String appId, int rank, int ratingCount, String versionCode, String versionName,
            String packageName) {
        this.appId = appId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        BaseApplication app = BaseApplication.getInstance();
        DownloadLogRequest req = new DownloadLogRequest(app, new FlagLoader(app));
        req.setDownloadInfo(appId, versionCode, versionName, packageName, "1");
        req.execute();
    }
}
