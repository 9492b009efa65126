package com.velbeno.clientcommon.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/** Runs a shell command, through the local adb shell when isAdb is set. */
public class CmdUtils {

    private static final String TAG = "CmdUtils";

    /** Returns the exit code, or -1 when the command could not run. wait: block until it ends. */
    public static int AtCmd(String cmd, boolean isAdb, boolean wait) {
        String[] argv = isAdb ? new String[] {"adb", "shell", cmd} : new String[] {"sh", "-c", cmd};
        try {
            Process p = new ProcessBuilder(argv).redirectErrorStream(true).start();
            if (!wait) return 0;
            try (InputStream in = p.getInputStream()) {
                byte[] buf = new byte[4096];
                while (in.read(buf) != -1) { }
            } finally {
                p.getOutputStream().close();
                p.getErrorStream().close();
            }
            return p.waitFor();
        } catch (IOException e) {
            Log.w(TAG, "cannot run " + cmd, e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
