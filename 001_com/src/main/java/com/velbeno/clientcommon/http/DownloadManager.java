package com.velbeno.clientcommon.http;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out request and task ids, unique in the process, and names the default pool. */
public class DownloadManager {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static int nextRequestId() {
        return NEXT_ID.getAndIncrement();
    }

    /** The pool id that store.task.TaskExecutor.execute uses. */
    public static int getDefaultPool() {
        return 0;
    }
}
