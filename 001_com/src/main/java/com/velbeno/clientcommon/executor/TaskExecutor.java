package com.velbeno.clientcommon.executor;

import android.util.SparseArray;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One single-thread executor per pool id, made on first use. Tasks of a pool run in order, and
 * waitForIdle blocks the caller (never a thread of the same pool) until the pool has run them all.
 */
public class TaskExecutor extends ThreadPoolExecutor {

    private static final SparseArray<TaskExecutor> POOLS = new SparseArray<TaskExecutor>();

    private int pending;

    private TaskExecutor(final int poolId) {
        super(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "pool-" + poolId);
                t.setDaemon(true);
                return t;
            }
        });
        allowCoreThreadTimeOut(true);
    }

    public static TaskExecutor getExecutor(int poolId) {
        synchronized (POOLS) {
            TaskExecutor executor = POOLS.get(poolId);
            if (executor == null) {
                executor = new TaskExecutor(poolId);
                POOLS.put(poolId, executor);
            }
            return executor;
        }
    }

    @Override
    public void execute(final Runnable task) {
        synchronized (this) {
            pending++;
        }
        try {
            super.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        done();
                    }
                }
            });
        } catch (RuntimeException e) {
            done();
            throw e;
        }
    }

    private synchronized void done() {
        if (--pending == 0) {
            notifyAll();
        }
    }

    public synchronized void waitForIdle() {
        while (pending > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
