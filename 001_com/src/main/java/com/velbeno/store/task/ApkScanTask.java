/*
 * Scans the APK download folder and reports each .apk file once as not installed. Each file name
 * is a key in ConfigStore section 0, the same section other tasks use. An unset or 0 value
 * triggers the report and is then replaced by 1, so that name is not reported again while the
 * value stays stored. Any exception during the scan sends an error report instead.
 */
package com.velbeno.store.task;

import android.content.Context;

import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.utils.AnalyticsEvents;

import java.io.File;
import java.io.FilenameFilter;

public class ApkScanTask implements Runnable {

    private Context context = BaseApplication.getInstance();

    private static final class ApkFilenameFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            // Matching is case-sensitive: "game.apk" passes, but "game.APK" does not.
            if (filename != null && filename.endsWith(".apk")) {
                return true;
            }
            return false;
        }

    }

    @Override
    public void run() {
        try {
            String apkPath = DownloadFiles.getApkDir(context);
            File apkDir = null;
            File[] apkFiles = null;
            apkDir = new File(apkPath);
            if (apkDir == null || !apkDir.exists()) {
                return;
            }
            // listFiles returns null when the path is not a readable directory, and the check
            // below treats that like an empty folder.
            apkFiles = apkDir.listFiles(new ApkFilenameFilter());
            if (apkFiles != null && apkFiles.length > 0) {
                ConfigStore mConfigStore = ConfigStore.getInstance(context);
                for (File apkFile : apkFiles) {
                    String name = apkFile.getName();
                    int state = (Integer) mConfigStore.getValue(
                            0, name, 0);
                    int install = 1;
                    if (state == 0) {
                        mConfigStore.putValue(0, name, install);
                        AnalyticsEvents.reportAppNotInstalled();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsEvents.reportAppNotInstallError();
        }

    }

}
