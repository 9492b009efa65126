package com.velbeno.clientcommon.stat;

/** Settings of the stat service: debug logging and the interval of the periodic upload (ms). */
public class StatConfig {
    public static boolean debug;
    public static long uploadInterval = 30 * 60 * 1000L;
}
