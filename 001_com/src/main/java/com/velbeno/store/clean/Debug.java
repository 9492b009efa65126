/*
 * Gates debug logging behind a static enabled flag and a level bitmask, then sends each message to
 * an installed Logger or to logcat. General, command and output messages use the level bits 1, 2
 * and 4 with the prefixes G, C and O.
 */
package com.velbeno.store.clean;

import android.os.Looper;
import android.util.Log;

public class Debug {
    /**
     * While this is false, log returns before writing anything.
     */
    private static boolean enabled = false;
    private static boolean logcatEnabled = true;
    private static Logger logger = null;
    /**
     * 65535 has all 16 low bits set, so levels 1, 2 and 4 all pass the mask check.
     */
    private static int level = 65535;

    public static boolean isEnabled() {
        return enabled;
    }

    private static void log(int level, String prefix, String message) {
        // A message passes only if every bit of its level is set in the mask; for example, level 4
        // against 65535 passes.
        if ((!enabled) || ((Debug.level & level) != level)) {
            return;
        }

        if (logger != null) {
            logger.write(level, prefix, message);
        } else {
            // A space is inserted unless the message starts with "[" or " ", so "x" is written as
            // "[libsuperuser][G] x".
            Log.d("libsuperuser", "[libsuperuser][" + prefix + "]" + (!message.startsWith("[") && !message.startsWith(" ") ? " " : "") + message);
        }
    }

    public static void logGeneral(String message) {
        log(1, "G", message);
    }

    public static void logCommand(String command) {
        log(2, "C", command);
    }

    public static void logOutput(String output) {
        log(4, "O", output);
    }

    public static boolean isLogcatEnabled() {
        return logcatEnabled;
    }

    public static boolean isLoggingEnabled() {
        return isEnabled() && isLogcatEnabled();
    }

    public static boolean isMainThread() {
        // True only when this thread has a Looper and that Looper is the main one.
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

    public static interface Logger {
        void write(int level, String prefix, String message);
    }
}
