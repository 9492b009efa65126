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
    /** 4: an update was downloaded (rating count 1, as in InstallLogTask), else 0: a download. */
    private final String flag;

    public ReportTask(String appId, int rank, int ratingCount, String versionCode, String versionName,
            String packageName) {
        this.appId = appId;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.packageName = packageName;
        this.flag = ratingCount == 1 ? "4" : "0";
    }

    @Override
    public void run() {
        BaseApplication app = BaseApplication.getInstance();
        DownloadLogRequest req = new DownloadLogRequest(app, new FlagLoader(app));
        req.setDownloadInfo(appId, versionCode, versionName, packageName, flag);
        req.execute();
    }
}
