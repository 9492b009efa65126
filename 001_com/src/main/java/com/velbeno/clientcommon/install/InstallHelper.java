package com.velbeno.clientcommon.install;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

import java.io.File;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Package queries and installs. An install goes to the app's InstallCallback when silent install
 * is enabled (the app queues it and calls silentInstall later), else to the system installer.
 */
public class InstallHelper {

    public interface InstallCallback {
        boolean onInstall(Context context, String pkgPath);
    }

    public static final String ACTION_INSTALL_FINISHED = "com.velbeno.store.intent.APP_INSTALL_FINISHED";
    public static final String ACTION_INSTALL_PREPARE = "com.velbeno.store.intent.APP_INSTALL_PREPARE";
    private static InstallCallback installCallback;
    private static final Set<String> installing = Collections.synchronizedSet(new HashSet<String>());
    /** The package of each file handed to install, for the result broadcast when the file can't be read. */
    private static final Map<String, String> packages = new ConcurrentHashMap<>();

    public static void setInstallCallback(InstallCallback callback) {
        installCallback = callback;
    }

    public static PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isInstalled(Context context, String pkg) {
        return pkg != null && getPackageInfo(context, pkg) != null;
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return isInstalled(context, pkg);
    }

    /** The installed version code, -1 when the package is missing. */
    public static int getInstalledVersionCode(Context context, String pkg) {
        PackageInfo info = pkg == null ? null : getPackageInfo(context, pkg);
        return info == null ? -1 : info.versionCode;
    }

    public static int getVersionCode(Context context, String pkg) {
        return getInstalledVersionCode(context, pkg);
    }

    public static int getInstalledVersion(Context context, String pkg) {
        return getInstalledVersionCode(context, pkg);
    }

    private static String signatureDigest(Context context, String pkg, String algorithm) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm)
                .digest(getPackageInfo(context, pkg).signatures[0].toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public static String getSignatureSha1(Context context, String pkg) throws Exception {
        return signatureDigest(context, pkg, "SHA-1");
    }

    public static String getSha1(Context context, String pkg) throws Exception {
        return getSignatureSha1(context, pkg);
    }

    public static String getMd5(Context context, String pkg) throws Exception {
        return signatureDigest(context, pkg, "MD5");
    }

    public static String getSignature(Context context, String pkg) throws Exception {
        return getPackageInfo(context, pkg).signatures[0].toCharsString();
    }

    /** The name of the current process; the package name when it can't be told. */
    public static String getProcessName(Context context, String pkg) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == Process.myPid()) return p.processName;
            }
        }
        return pkg;
    }

    public static void install(Context context, String apkPath, String pkg) {
        if (pkg != null) packages.put(apkPath, pkg);
        if (SilentInstallHelper.isInstallEnabled() && installCallback != null
                && installCallback.onInstall(context, apkPath)) {
            return;
        }
        context.sendBroadcast(event(context, ACTION_INSTALL_PREPARE, apkPath, 100).putExtra("extra_install_prepare", true));
        openInstaller(context, apkPath);
    }

    /** An install broadcast as its receivers read it: the package, the way (100 installer, 101 pm, 102 adb) and the sender. */
    private static Intent event(Context context, String action, String apkPath, int type) {
        PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        Intent intent = new Intent(action);
        intent.putExtra("extra_apk_path", apkPath);
        intent.putExtra("packageName", archive == null ? packages.get(apkPath) : archive.packageName);
        intent.putExtra("extra_installing_type", type);
        intent.putExtra("extra_from_package", context.getPackageName());
        return intent;
    }

    private static void openInstaller(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void install(Context context, File apk, String pkg) {
        install(context, apk.getAbsolutePath(), pkg);
    }

    public static void installApk(Context context, String apkPath, String pkg) {
        install(context, apkPath, pkg);
    }

    public static void installApk(Context context, String apkPath) {
        install(context, apkPath, null);
    }

    public static void installByPath(Context context, String apkPath, String pkg) {
        install(context, apkPath, pkg);
    }

    public static boolean isInstalling(String apkPath) {
        return installing.contains(apkPath);
    }

    /**
     * Installs without asking (pm install, then through adb), announcing the install first and
     * broadcasting the result; the system installer takes over when both fail.
     */
    public static void silentInstall(Context context, String apkPath) {
        installing.add(apkPath);
        int result;
        int type = 101;
        try {
            context.sendBroadcast(event(context, ACTION_INSTALL_PREPARE, apkPath, type).putExtra("extra_install_prepare", true));
            result = SilentInstallUtils.install(context, apkPath, false);
            if (result != 1) {
                type = 102;
                result = SilentInstallUtils.install(context, apkPath, true);
            }
        } finally {
            installing.remove(apkPath);
        }
        context.sendBroadcast(event(context, ACTION_INSTALL_FINISHED, apkPath, type).putExtra("extra_install_result", result));
        if (result != 1) openInstaller(context, apkPath);
    }

    public static void uninstallApp(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void uninstall(Context context, String pkg) {
        uninstallApp(context, pkg);
    }
}
