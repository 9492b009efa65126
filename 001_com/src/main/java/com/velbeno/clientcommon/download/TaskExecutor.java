package com.velbeno.clientcommon.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The download engine's pool: threadSize threads; queued tasks can be removed before they start. */
class TaskExecutor extends ThreadPoolExecutor {

    TaskExecutor(int threadSize) {
        super(threadSize, threadSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
