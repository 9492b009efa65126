/*
 * After the io pool goes idle, scans the download directory. A valid APK whose size differs from
 * the downloading record with the same file name is deleted, and that record is removed. The
 * free-space figure for the directory is then checked on the main thread, with a report and a
 * warning toast when it is below 50 MB.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velbeno.clientcommon.executor.TaskExecutor;
import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.R;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.database.AppDownloadDbHelper;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.widget.CustomToast;
import com.velbeno.store.widget.StorageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageCleanTask implements Runnable {
    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        // Waiting for the io pool lets queued download work finish before files and records are
        // compared.
        TaskExecutor.getExecutor(ThreadPools.ioPool).waitForIdle();
        String downloadDir = DownloadFiles.getDownloadDir(context);
        // A null or empty directory path skips both the cleanup and the space check.
        if (downloadDir != null && !ParamUtils.isEmpty(downloadDir)) {
            File dir = new File(downloadDir);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                // An empty directory returns here, so the space check and warning are skipped too.
                if (files == null || files.length == 0) {
                    return;
                }

                List<File> protectedFiles = new ArrayList<File>();

                List<AppInfo> downloadings = AppDownloadDbHelper.getInstance()
                        .getAllDownloading();
                if (downloadings != null && downloadings.size() > 0) {
                    for (AppInfo info : downloadings) {
                        File f = DownloadFiles.getDownloadingFile(context, info.getApkUrl());
                        if (f != null && f.exists()) {
                            protectedFiles.add(f);
                        }
                    }
                }

                for (File f : files) {
                    if (f == null || !f.exists()) {
                        continue;
                    }

                    // Only files that pass isValidApk are compared. Other files are never deleted
                    // here.
                    if (DownloadFiles.isValidApk(f.getPath())) {
                        if (downloadings != null && downloadings.size() > 0) {
                            // 删除与下载记录大小不一致的文件
                            for (AppInfo info : downloadings) {
                                String fileName = DownloadFiles.getFileName(info
                                        .getApkUrl());
                                // Files match a record by the name derived from its APK URL. For
                                // example, a record size of 10,485,760 against a file length of
                                // 9,000,000 deletes both the file and the record. break stops at
                                // the first matching record.
                                if (TextUtils.equals(fileName, f.getName())
                                        && info.getApkSize() != f.length()) {
                                    f.delete();

                                    AppDownloadDbHelper.getInstance()
                                            .deleteByApkUrl(info.getApkUrl());

                                    break;
                                }
                            }
                        }
                    }
                }
            }

            String dirPath = DownloadFiles.getDownloadDir(context);
            // The anonymous runnable reads stats directly. A null result, or stats[0] of at least
            // 52,428,800 (50 × 1024 × 1024), ends the check silently.
            long[] stats = StorageView.getSpaceStats(context, dirPath);
            // The report and toast are posted to the main looper because run() works off the main
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stats == null || stats[0] >= 50 * 1024 * 1024) {
                        return;
                    }

                    AnalyticsEvents.reportStorageInsufficient();

                    CustomToast.showLong(context, context.getString(
                            R.string.storage_insufficient,
                            "50M"));
                }
            });
        }
    }
}
