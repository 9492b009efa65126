package com.velbeno.clientcommon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** The app's own channel, package, version and manifest meta-data. */
public class ChannelUtil {

    private static String channel;

    public static void setChannel(String value) {
        channel = value;
    }

    /** The channel set at start, else the manifest's UMENG_CHANNEL. */
    public static String getChannel(Context context) {
        return channel != null ? channel : getValue(context, "UMENG_CHANNEL");
    }

    /** A meta-data value of the application, null when absent. */
    public static String getValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The app's label. */
    public static String getName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return String.valueOf(info == null ? -1 : info.versionCode);
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String buildUserAgent(String product, String channel, String pkg, String version, String clientInfo) {
        return product + "/" + version + " (" + channel + "; " + pkg + "; " + clientInfo + ")";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
