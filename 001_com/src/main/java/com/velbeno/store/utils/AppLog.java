package com.velbeno.store.utils;

import android.app.Application;

import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.log.Logger;

/**
 * The store's log, kept by clientcommon's Logger. The debug flag (toggled by a hidden search word
 * and kept across starts) adds debug lines and whole response bodies.
 */
public class AppLog {

    private static final String KEY_DEBUG = "app_log_debug";

    private static Application app;
    private static volatile boolean debug;

    public static void init(Application application) {
        app = application;
        debug = (Boolean) ConfigStore.getInstance(application).getValue(4, KEY_DEBUG, false);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void toggleDebug() {
        debug = !debug;
        if (app != null) {
            ConfigStore.getInstance(app).putValue(4, KEY_DEBUG, debug);
        }
        Logger.log("AppLog", "debug " + debug);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Logger.log(tag, msg);
        }
    }

    public static void logContent(String tag, String body) {
        debug(tag, body);
    }
}
