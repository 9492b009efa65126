/*
 * Keeps the store's download and update records and its APK files in step with package changes on
 * the device. When a package is added, it drops the matching download and update rows, reloads the
 * installed list, may delete the APK, rebroadcasts APP_ADDED2, and queues an update task and a
 * success log. When a package is removed, it drops the update row, rebroadcasts APP_REMOVED2 and
 * reloads the list. The store's own APP_INSTALL_FINISHED broadcast handles install failures and,
 * on success, may delete the installed APK. Two of the file deletions run on the IO executor and
 * post their toasts back to the main looper.
 */
package com.velbeno.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.velbeno.clientcommon.download.DownloadFiles;
import com.velbeno.store.AppResourceIds.StringIds;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.activity.SettingActivity;
import com.velbeno.store.bean.AppInfo;
import com.velbeno.store.database.AppDownloadDbHelper;
import com.velbeno.store.database.AppUpdateDbHelper;
import com.velbeno.store.task.AppUpdateTask;
import com.velbeno.store.task.InstallLogTask;
import com.velbeno.store.task.LoadInstalledAppsTask;
import com.velbeno.store.task.TaskExecutor;
import com.velbeno.store.utils.CommonUtils;
import com.velbeno.store.utils.ThreadPools;
import com.velbeno.store.widget.CustomToast;

import java.io.File;

/**
 * 用来监听电视端安装应用软件以及更新状况等.
 */
public class PackageChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        String path = null;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The data string has the form package:<name>, and the prefix package: is 8 characters
            // long. Dropping them turns package:com.example into com.example.
            path = intent.getDataString().substring(8); // package:
            // com.example
            Log.i("PackageChangedReceiver", "PACKAGE_ADDED:" + path);

            // 安装成功后需要刷新下载页面的安装按钮和检查更新未安装列表
            final String packageName = path;
            // The version of the package now installed is used, together with the package name, as
            // the key for the download row.
            int versionCode = CommonUtils.getPackageVersionCode(packageName, context);
            // 保存安装包的信息，后面需要删除apk
            final AppInfo appInfo = AppDownloadDbHelper.getInstance().getDownloading(packageName, versionCode);
            // The row was read into appInfo just above, before this delete, because its APK URL
            // and title are needed below to find and name the file to remove.
            AppDownloadDbHelper.getInstance().deleteDownloading(packageName, versionCode);
            // Any pending update entry for this package is dropped now that it is installed.
            AppUpdateDbHelper.getInstance().deleteByPackage(packageName);

            // 安装完成后，把应用添加到已安装列表中
            TaskExecutor.executeOnPool(new LoadInstalledAppsTask(context, 1,
                    packageName), ThreadPools.workerPoolId);

            // 安装完成后，根据设置判断是否删除apk
            if (appInfo != null && SettingActivity.isDeletePackageEnabled()) {
                // When a download row exists, the APK is found by the file name taken from its
                // URL, and the toast shows the row's title.
                deleteApkForPackage(appInfo.getApkUrl(), appInfo.getTitle());
            } else if (SettingActivity.isDeletePackageEnabled()) { // 如果下载列表中没有该包相应的数据，从下载文件夹中删除相应的xxx.apk
                // Without a row, each file in the download folder is parsed as an archive, and any
                // file whose package name matches is deleted.
                deleteDownloadedApk(packageName);
            }

            // Rebroadcasts the addition under the store's own action, with the name in the
            // packageName extra.
            Intent addedIntent = new Intent("com.velbeno.store.intent.APP_ADDED2");
            addedIntent.putExtra("packageName", packageName);
            context.sendBroadcast(addedIntent);

            // An update task and then an install log with code 0 are queued on the primary
            // executor. The failure branch below logs code 1.
            TaskExecutor.executeOnPrimary(new AppUpdateTask(packageName));

            // 上报安装成功的记录
            TaskExecutor.executeOnPrimary(new InstallLogTask(packageName, 0));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // The package: prefix is stripped the same way as for additions.
            path = intent.getDataString().substring(8); // package:
            // com.example
            Log.i("PackageChangedReceiver", "PACKAGE_REMOVED:" + path);

            // 移除后需要刷新下载页面的安装按钮和检查更新未安装列表
            final String packageName = path;
            // Removal clears only the update row. Download rows and APK files are left as they
            // are.
            AppUpdateDbHelper.getInstance().deleteByPackage(packageName);
            Intent addedIntent = new Intent("com.velbeno.store.intent.APP_REMOVED2");
            addedIntent.putExtra("packageName", packageName);
            context.sendBroadcast(addedIntent);

            // Passes 2 where the added branch passes 1, with the same package name.
            TaskExecutor.executeOnPool(new LoadInstalledAppsTask(context, 2,
                    packageName), ThreadPools.workerPoolId);
        } else if ("com.velbeno.store.intent.APP_INSTALL_FINISHED".equals(action)) {// 安装过程结束

            // Senders of this action must attach extras, because the bundle is used without a null
            // check.
            Bundle extras = intent.getExtras();
            final String apkPath = extras.getString("extra_apk_path");
            final String packageName = extras.getString("packageName");
            // A missing result reads as 0 and counts as failure. Only 1 means success.
            int result = extras.getInt("extra_install_result");
            if (1 != result) {
                Log.i("PackageChangedReceiver", "PACKAGE_FAILED:" + packageName);

                // 安装失败时弹出toast,保存安装包的信息，后面需要删除apk
                CustomToast.showLongRes(context, StringIds.install_fail);
                // 获取该安装包相应的信息
                PackageInfo apkInfo = TextUtils.isEmpty(apkPath) ? null
                        : context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
                // The version comes from the APK file when the path parses as an archive, and
                // otherwise from the installed package.
                int versionCode = apkInfo != null ? apkInfo.versionCode
                        : CommonUtils.getPackageVersionCode(packageName, context);
                // The row is looked up with the version resolved above, so the delete below uses
                // the same key.
                final AppInfo appInfo = AppDownloadDbHelper.getInstance().getDownloading(packageName, versionCode);

                // 安装失败时删除apk
                if (appInfo != null) {
                    deleteApkForPackage(appInfo.getApkUrl(), appInfo.getTitle());
                }

                // The row is deleted whether or not it was found.
                AppDownloadDbHelper.getInstance().deleteDownloading(packageName, versionCode);

                // 上报安装失败的记录
                TaskExecutor.executeOnPrimary(new InstallLogTask(packageName, 1));

                // 发送广播通知更新相应的界面
                // 发送安装失败的广播,更新相应的所有应用程序包card的安装按钮
                Intent failedIntent = new Intent("com.velbeno.store.intent.APP_FAILED2");
                // Rebroadcasts the failure under the store's own action, with the name in the
                // packageName extra.
                failedIntent.putExtra("packageName", packageName);
                context.sendBroadcast(failedIntent);
            } else {
                // On success, only the file at extra_apk_path is removed. The download rows are
                // handled by the package-added branch.
                if (SettingActivity.isDeletePackageEnabled()) {

                    // 安装成功时，删除这个apk文件
                    deleteApkFile(apkPath);

                }
            }
        }

    }

    /**
     *
     * （删除apk文件）
     */
    private void deleteApkFile(final String apkPath) {
        // Runs on the IO executor so the deletion happens off the receiver's thread. The file size
        // is read before deleting, because length() reports 0 once the file is gone.
        com.velbeno.clientcommon.executor.TaskExecutor.getExecutor(ThreadPools.ioExecutor).execute(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(apkPath)) {
                    File apkFile = new File(apkPath);
                    if (apkFile != null) {
                        final long fileSize = apkFile.length();
                        boolean deleted = apkFile.delete();
                        Log.i("PackageChangedReceiver", "delete apk : " + apkFile.getAbsolutePath() + deleted);
                        if (deleted) { // 删除成功时，显示toast

                            // Toasts are shown from the main looper. The title slot of the tip is
                            // left empty because only the path is known here.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {

                                    CustomToast.showShort(
                                            BaseApplication.getInstance(),
                                            BaseApplication
                                                    .getInstance()
                                                    .getString(StringIds.delete_apk_tip, "",
                                                            CommonUtils.formatSize(fileSize)));
                                }

                            });
                        }
                    }
                }

            }
        });
    }

    /**
     *
     * （删除下载目标文件夹中相应应用程序包的apk,再数据库中无数据时）
     */
    private void deleteDownloadedApk(final String packageName) {
        // Unlike the other two delete helpers, this one scans and deletes on the calling thread,
        // which is the receiver's.
        boolean deleted = false;

        long fileSize = 0;
        String fileName = "";

        File fileDir = new File(DownloadFiles.getDownloadDir(BaseApplication.getInstance()));
        if (fileDir.exists()) {

            final File[] files = fileDir.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory, and both
            // cases skip the scan.
            if (files != null && files.length > 0) {

                for (File file : files) {
                    try {
                        PackageInfo info = BaseApplication.getInstance().getPackageManager()
                                .getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                        // Every matching file is deleted, but fileName and fileSize keep only the
                        // last match, and deleted holds only the last matching attempt's result.
                        if (info != null && packageName.equals(info.packageName)) {
                            fileName = file.getName();
                            fileSize = file.length();
                            deleted = file.delete();
                        }
                    } catch (Exception e) {
                        // A file that fails to parse is skipped, and the scan goes on.
                        e.printStackTrace();
                    }
                }

                if (deleted) {
                    final String deletedName = fileName;
                    final long deletedSize = fileSize;
                    // The toast is posted to the main looper once, naming the last deleted file.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            CustomToast
                                    .showShort(
                                            BaseApplication.getInstance(),
                                            BaseApplication.getInstance().getString(StringIds.delete_apk_tip, deletedName,
                                                    CommonUtils.formatSize(deletedSize)));
                        }

                    });
                }
            }
        }
    }

    /**
     *
     * （删除相应安装包的所以apk文件）
     */
    private void deleteApkForPackage(final String apkUrl, final String title) {
        // Uses the same off-thread pattern as deleteApkFile, but finds the file by the name
        // DownloadFiles derives from the download URL.
        com.velbeno.clientcommon.executor.TaskExecutor.getExecutor(ThreadPools.ioExecutor).execute(new Runnable() {
            @Override
            public void run() {
                // A null URL skips deletion entirely, and no toast is shown.
                if (apkUrl != null) {
                    String apkName = DownloadFiles.getFileNameFromUrl(apkUrl);
                    File apkFile = DownloadFiles.getApkFileByName(BaseApplication.getInstance(), apkName);
                    if (apkFile != null) {
                        final long fileSize = apkFile.length();
                        boolean deleted = apkFile.delete();
                        Log.i("PackageChangedReceiver", "delete apk : " + apkFile.getAbsolutePath() + deleted);
                        if (deleted) { // 删除成功时，显示toast

                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {

                                    CustomToast.showShort(
                                            BaseApplication.getInstance(),
                                            BaseApplication
                                                    .getInstance()
                                                    .getString(StringIds.delete_apk_tip, title,
                                                            CommonUtils.formatSize(fileSize)));
                                }

                            });
                        }
                    }
                }

            }
        });

    }
}
