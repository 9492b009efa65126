package com.velbeno.clientcommon.util;

import android.content.Context;

public class TimeUtils {

    /** The current time in milliseconds, as sent in signed requests. */
    public static long getTime(Context context) {
        return System.currentTimeMillis();
    }
}
