package com.velbeno.clientcommon.http;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request ids, unique in the process; callbacks compare them to tell their requests
 * apart. Also names the default worker pool.
 */
public class DownloadManager {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    public static int nextRequestId() {
        return NEXT.getAndIncrement();
    }

    public static int newRequestId() {
        return nextRequestId();
    }

    public static int nextId() {
        return nextRequestId();
    }

    public static int generateId() {
        return nextRequestId();
    }

    public static int generateRequestId() {
        return nextRequestId();
    }

    /** Pool id of store.task.TaskExecutor.execute(Runnable). */
    public static int getDefaultPool() {
        return 0;
    }
}
