package com.velbeno.clientcommon.log;

import android.content.Context;

import java.io.File;

/** Sets up the file log that Logger writes and LogcatActivity shows. */
public class LogInitializer {

    public static void init(Context context) {
        Logger.setLogDir(new File(context.getFilesDir(), "logs"));
        Logger.log("LogInitializer", "start " + context.getPackageName());
    }
}
