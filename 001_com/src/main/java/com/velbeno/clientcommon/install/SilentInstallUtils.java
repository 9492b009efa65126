package com.velbeno.clientcommon.install;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Installs an APK without asking, with the package manager's shell command, run directly or
 * through adb.
 */
public class SilentInstallUtils {

    /** Whether this system has the pm command that a silent install needs. */
    public static boolean isSupported(Context context) {
        return new File("/system/bin/pm").exists();
    }

    /** The uid of a package, -1 when it is missing. */
    public static int getPackageUid(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0).uid;
        } catch (Exception e) {
            return -1;
        }
    }

    /** 1 when the install succeeded, 0 otherwise. */
    public static int install(Context context, String apkPath, boolean isAdb) {
        String[] cmd = isAdb
                ? new String[]{"adb", "shell", "pm", "install", "-r", apkPath}
                : new String[]{"pm", "install", "-r", apkPath};
        try {
            java.lang.Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                boolean success = false;
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.contains("Success")) success = true;
                }
                p.waitFor();
                return success ? 1 : 0;
            } finally {
                p.destroy();
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
