/*
 * Keeps a static map from package name to ApkInfo for installed packages. Type 0, built by the
 * one-argument constructor, creates or clears the map, and run then fills it from every installed
 * package. Type 1 adds a single package if it is absent, and type 2 removes one. All instances
 * share the map, which getApkInfos exposes; a ConcurrentHashMap lets readers use it while run is
 * filling it. getApkInfo builds a single entry without touching the map.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.bean.ApkInfo;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoadInstalledAppsTask implements Runnable {

    /**
     * Null until the first one-argument constructor runs; before that, add and remove tasks do
     * nothing.
     */
    private static Map<String, ApkInfo> apkInfos = null;
    //0、初始化，1、添加，2、移除
    private int type = 0;
    /**
     * The package name for types 1 and 2; type 0 ignores it.
     */
    private String argument;
    private Context context;

    public static Map<String, ApkInfo> getApkInfos() {
        return apkInfos;
    }

    public LoadInstalledAppsTask(Context context) {
        this.context = context;
        if (apkInfos == null) {
            apkInfos = new ConcurrentHashMap<String, ApkInfo>();
        } else {
            // The map is cleared on the caller's thread at construction, so it stays empty until
            // run refills it.
            apkInfos.clear();
        }
    }

    public LoadInstalledAppsTask(Context context, int type, String packageName) {
        this.type = type;
        this.argument = packageName;
        this.context = context;
    }

    @Override
    public void run() {
        if (type == 0) {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = context.getPackageManager()
                    .getInstalledPackages(0);
            // A null or empty package list leaves the map empty.
            if (packageInfos != null && packageInfos.size() > 0) {
                for (PackageInfo packageInfo : packageInfos) {
                    addPackageInfo(packageManager, packageInfo);
                }
            }
        } else if (type == 1) {
            addPackage(argument);
        } else if (type == 2) {
            removePackage(argument);
        } else {
            Log.e("LoadInstalledAppsTask", "error type:" + type);
        }

    }

    private void addPackageInfo(PackageManager packageManager,
            PackageInfo packageInfo) {
        ApkInfo apkInfo = buildApkInfo(packageManager, packageInfo);
        // put replaces any entry with the same package name.
        apkInfos.put(packageInfo.packageName, apkInfo);
    }

    private void addPackage(String packageName) {
        // An entry that is already present is kept and not refreshed.
        if (apkInfos != null && apkInfos.get(packageName) == null) {
            if (!ParamUtils.isEmpty(packageName)) {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = null;
                try {
                    packageInfo = packageManager.getPackageInfo(packageName, 0);
                    addPackageInfo(packageManager, packageInfo);
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void removePackage(String packageName) {
        if (apkInfos != null && !ParamUtils.isEmpty(packageName)) {
            apkInfos.remove(packageName);
        }
    }

    private static ApkInfo buildApkInfo(PackageManager packageManager,
            PackageInfo packageInfo) {
        ApkInfo apkInfo = new ApkInfo();
        apkInfo.setPackageName(packageInfo.packageName);
        apkInfo.setVersionName(packageInfo.versionName);
        apkInfo.setVersionCode(packageInfo.versionCode);
        apkInfo.setName(packageInfo.applicationInfo.loadLabel(packageManager)
                .toString());
        apkInfo.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
        // checked is set to true for system apps and for updated system apps; for other apps it is
        // left as ApkInfo sets it.
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            apkInfo.setChecked(true);
        } else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            apkInfo.setChecked(true);
        }
        // Size is the length of the installed APK file at sourceDir; File.length returns 0 if the
        // file cannot be read.
        apkInfo.setApkSize(new File(packageInfo.applicationInfo.sourceDir)
                .length());
        return apkInfo;
    }

    /**
     * Returns null when the package is not installed.
     */
    public static ApkInfo getApkInfo(Context context, String packageName) {
        ApkInfo apkInfo = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            apkInfo = buildApkInfo(packageManager, packageInfo);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return apkInfo;
    }
}
