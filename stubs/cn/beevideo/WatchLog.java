// Stand-in for the vendor's native log recorder: writes the device log to .txt files.
package cn.beevideo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Date;

/**
 * Stand-in for the vendor's native log recorder: while started it writes the device log (logcat,
 * where the device has one) to a .txt file in the log folder; forceNewFile starts the next file.
 */
public final class WatchLog {
    private static File dir;
    private static Writer out;
    private static Process logcat;
    private static int files;

    private WatchLog() {
    }

    public static synchronized void start(Context context) {
        if (out != null) {
            return;
        }
        dir = new File(getLogDir(context));
        newFile();
        try {
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
            final BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (String line; (line = in.readLine()) != null; ) {
                            write(line);
                        }
                    } catch (IOException ignored) {
                        // the recorder was stopped
                    }
                }
            }, "WatchLog").start();
        } catch (IOException e) {
            write("no device log: " + e.getMessage());
        }
    }

    public static synchronized void stop() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
        write("watch log stopped " + new Date());
        close();
    }

    public static String getLogDir(Context context) {
        File logDir = new File(context.getFilesDir(), "watchlog");
        logDir.mkdirs();
        return logDir.getAbsolutePath();
    }

    public static synchronized void native_forceNewFile(int logType) {
        if (out != null) {
            close();
            newFile();
        }
    }

    private static synchronized void write(String line) {
        if (out != null) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void newFile() {
        try {
            out = new FileWriter(new File(dir, "watchlog_" + System.currentTimeMillis() + "_" + (++files) + ".txt"));
            write("watch log started " + new Date());
        } catch (IOException e) {
            out = null;
        }
    }

    private static void close() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }
}
