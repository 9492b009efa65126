package com.velbeno.clientcommon.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes to logcat and, once LogInitializer has set the folder, to one log file a day there, the
 * files that LogcatActivity lists.
 */
public class Logger {

    private static File logDir;

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    static synchronized void setLogDir(File dir) {
        dir.mkdirs();
        logDir = dir;
    }

    public static synchronized File getLogDir() {
        return logDir;
    }

    public static synchronized void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        try (Writer w = new FileWriter(new File(logDir, day + ".log"), true)) {
            w.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("Logger", "cannot write the log file", e);
        }
    }
}
