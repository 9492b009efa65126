/*
 * Frees memory by walking the processes reported by ProcessManager and, for each one that belongs
 * to a non-system package, calling both ActivityManager.killBackgroundProcesses and a reflective
 * forceStopPackage. It also reports memory figures: available memory from ActivityManager and
 * total memory read from /proc/meminfo, both in bytes.
 */
package com.velbeno.store.clean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

public class AppCleanUtils {

    public static void killBackgroundApps(Activity act) {
        ActivityManager activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        List<ProcessManager.Process> apps = ProcessManager.getRunningProcesses();
        for (ProcessManager.Process p : apps) {

            // Skipping our own pid keeps the cleaner from stopping the process it is running in.
            if (p.pid == android.os.Process.myPid()) {
                continue;
            }

            // The suffix is stripped below, so the kill calls get the package name, not the full
            // process name.
            String packageName = p.name;

            // strip the ":suffix" of secondary processes to get the package name
            if (packageName.contains(":")) {
                // For example, "com.example.app:remote" becomes "com.example.app".
                packageName = packageName.substring(0, packageName.indexOf(":"));
            }

            try {
                PackageManager packageManager = act.getPackageManager();
                // Names that are not installed packages throw NameNotFoundException, which is
                // caught below, so the loop goes on to the next process.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo appInfo = packageInfo.applicationInfo;

                // Updated system apps count as non-system here (see isSystemApp), so they are
                // stopped too.
                if (!isSystemApp(appInfo)) {
                    activityManager.killBackgroundProcesses(packageName);
                    // The result is ignored, so a failed force-stop still logs "kill:".
                    forceStopPackage(activityManager, packageName);
                    Log.i("AppCleanUtils", "kill:" + p.name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if the method lookup and the invoke both succeed; any exception, including
     * one thrown inside the invoked method, yields false.
     */
    public static boolean forceStopPackage(ActivityManager pActivityManager, String pPackageName) {
        Method dispatchPackageMethod;
        try {
            // hidden API, reached through reflection
            dispatchPackageMethod = ActivityManager.class.getDeclaredMethod("forceStopPackage", String.class);
            dispatchPackageMethod.invoke(pActivityManager, pPackageName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSystemApp(final ApplicationInfo applicationInfo) {
        // For example, FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear gives true, while both
        // set gives false.
        return (((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) && ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
    }

    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Returns 0 on any open, read or parse failure, because size stays 0.
     */
    public static long getTotalMemory() {
        long size = 0;
        try {
            // first line of /proc/meminfo, value in kB
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            // A line such as "MemTotal:  2048000 kB" splits into ["MemTotal:", "2048000", "kB"],
            // so index 1 is the number.
            String[] arrayOfString = localBufferedReader.readLine().split("\\s+");
            size = Integer.valueOf(arrayOfString[1]).intValue();
            localBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value is in kB, so 2048000 becomes 2097152000 bytes; the product is computed as a
        // long.
        return size * 1024;
    }
}
