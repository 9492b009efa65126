/*
 * Thin wrappers over android.util.Log that share one tag. log writes at warning level and logError
 * at error level every time, while debug writes only after needDebug has been turned on.
 */
package com.zennetra.skydatasdk.util;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "SkyDataReport";

    public static boolean needDebug = false;

    public static void debug(String message) {
        if (needDebug) {
            Log.w(TAG, message);
        }
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, "[error]" + message);
    }

    public static void setNeedDebug(boolean needDebug) {
        LogUtil.needDebug = needDebug;
    }


}
