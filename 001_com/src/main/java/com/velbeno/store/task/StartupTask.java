package com.velbeno.store.task;

import android.content.Context;
import android.content.Intent;

import com.velbeno.store.BaseApplication;

/**
 * Start-up work done once per process when home opens: the stat service sends the launch report
 * and starts its periodic upload.
 */
public class StartupTask {
    private static boolean started;

    public static void init() {
        if (started) {
            return;
        }
        started = true;
        Context context = BaseApplication.getInstance();
        context.startService(statIntent(context, "com.velbeno.clientcommon.ACTION_UPLOAD_APPLAUNCH_STAT"));
        context.startService(statIntent(context, "com.velbeno.clientcommon.ACTION_START_STAT"));
    }

    private static Intent statIntent(Context context, String action) {
        return new Intent(action).setClassName(context, "com.velbeno.clientcommon.stat.StatService");
    }
}
