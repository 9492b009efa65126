/*
 * Walks every storage root except one skipped path, reads each .apk file it finds with the package
 * manager, and collects the package name, version, size, path, icon and label of each into a list.
 * run drives the scan over the roots from getStorageRoots, and scanDirectory recurses through the
 * folders. Read the results through getApkInfos once run has finished.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import cn.beevideo.UsbTool;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.ApkInfo;
import com.velbeno.store.utils.StoragePathProvider;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans APK files on devices <br>
 */
public class ApkScanner implements Runnable {

    /**
     * Compared with each root path by exact string equality, so a root is skipped only when the
     * two strings match exactly.
     */
    private String skipPath;
    
    public ApkScanner(String slipPath) {
        this.skipPath = slipPath;
    }
    private ApkInfo currentInfo = null;

    /**
     * Only ever appended to, so running the same instance twice lists each archive again.
     */
    private List<ApkInfo> apkInfos = new ArrayList<>();

    private ApplicationInfo appInfo = null;

    private Context context = BaseApplication.getInstance();

    private PackageManager packageManager = context.getPackageManager();

    /**
     * 
     * @return List of ApkInfo
     */
    public List<ApkInfo> getApkInfos() {
        return apkInfos;
    }

    @Override
    public void run() {
        Set<String> storagePaths = getStorageRoots(context);
        if (storagePaths == null || storagePaths.size() == 0) {
            return;
        }
        for (String path : storagePaths) {
            File root = new File(path);
            if (TextUtils.equals(path, skipPath)) {
                continue;
            }
            if (root == null || !root.isDirectory()) {
                continue;
            } else {
                scanDirectory(root);
            }
        }
    }

    /**
     * 获得所有存储设备的路径
     */
    public static Set<String> getStorageRoots(Context context) {

        Set<String> sets = new HashSet<String>();

        // USB volumes reported by the native tool take precedence. The StoragePathProvider volume
        // list is consulted only when that list is null or empty.
        String[] usbPaths = UsbTool.native_getUsbVolumeList();
        if (null != usbPaths && usbPaths.length > 0) {
            sets.addAll(Arrays.asList(usbPaths));
        } else {
            StoragePathProvider pathProvider = new StoragePathProvider(context);
            List<String> paths = pathProvider.getVolumePaths();
            if (null != paths && paths.size() > 0) {
                sets.addAll(paths);
            }
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sets.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        // The HashSet removes duplicates, for example when the primary external storage path is
        // also reported as a volume.
        sets.add(context.getCacheDir().getAbsolutePath());

        return sets;
    }

    private void scanDirectory(File folder) {
        File[] files = folder.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                // The test is a substring match on the whole path, so a file such as
                // /mnt/usb/mydata/a.apk, or a folder named backup_system together with its
                // contents, is excluded.
                return !pathname.getPath().contains("system") && !pathname.getPath().contains("data") ;
            }
        });
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                scanDirectory(file);
            } else if (file != null && file.isFile() && file.getName().toLowerCase().endsWith(".apk")) {
                try {
                    PackageInfo apkInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);

                    if (apkInfo != null) {
                        currentInfo = new ApkInfo();
                        appInfo = apkInfo.applicationInfo;
                        // Pointing both source paths at the archive lets loadIcon and loadLabel
                        // read resources from this file.
                        appInfo.sourceDir = file.getAbsolutePath();
                        appInfo.publicSourceDir = file.getAbsolutePath();
                        currentInfo.setPackageName(appInfo.packageName);
                        currentInfo.setVersionCode(apkInfo.versionCode);
                        currentInfo.setVersionName(apkInfo.versionName);
                        currentInfo.setApkSize(file.length());
                        currentInfo.setPath(file.getAbsolutePath());
                        Drawable icon = appInfo.loadIcon(packageManager);
                        currentInfo.setIcon(icon);
                        currentInfo.setName(appInfo.loadLabel(packageManager) + "");
                        // Archives with this one package name are parsed but not added to the
                        // results.
                        if (!TextUtils.equals(appInfo.packageName, "cn.bee.store.target.app")) {
                            apkInfos.add(currentInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
