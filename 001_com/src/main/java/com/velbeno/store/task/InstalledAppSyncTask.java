/*
 * Matches downloaded records against installed packages. For each record whose installed version
 * equals the recorded one, it deletes the downloading entry and queues an install report (type 0)
 * through InstallLogTask.
 */
package com.velbeno.store.task;

import android.content.Context;

import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.database.AppDownloadDbHelper;

import java.util.List;

public class InstalledAppSyncTask implements Runnable {
    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        List<AppInfo> apps = AppDownloadDbHelper.getInstance().getAllDownloaded();
        if (apps == null || apps.size() == 0) {
            return;
        }

        for (AppInfo info : apps) {
            String packageName = info.getPackageName();
            int versionCode = InstallHelper.getVersionCode(context, packageName);

            // Only an exact version match counts. Older or newer installed versions leave the
            // record alone.
            if (InstallHelper.isInstalled(context, packageName)
                    && versionCode == info.getVersionCode()) {
                AppDownloadDbHelper.getInstance().deleteDownloading(packageName, versionCode);

                TaskExecutor.executeOnPrimary(new InstallLogTask(info, 0));
            }
        }
    }
}
