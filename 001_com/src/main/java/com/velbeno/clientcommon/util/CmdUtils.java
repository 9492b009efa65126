package com.velbeno.clientcommon.util;

import android.util.Log;

import java.io.IOException;

/** Runs a shell command, through the local adb shell when isAdb is set. */
public class CmdUtils {

    private static final String TAG = "CmdUtils";

    /** Returns the exit code, or -1 when the command could not run. wait: block until it ends. */
    public static int AtCmd(String cmd, boolean isAdb, boolean wait) {
        String[] argv = isAdb ? new String[] {"adb", "shell", cmd} : new String[] {"sh", "-c", cmd};
        try {
            Process p = new ProcessBuilder(argv).redirectErrorStream(true).start();
            return wait ? p.waitFor() : 0;
        } catch (IOException e) {
            Log.w(TAG, "cannot run " + cmd, e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
