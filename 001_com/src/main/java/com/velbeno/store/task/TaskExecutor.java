/*
 * Static front that hands runnables to pool executors, which are looked up by id from the
 * client-common TaskExecutor. execute uses DownloadManager's default pool id, and the primary and
 * secondary variants use the ids from ThreadPools.
 */
package com.velbeno.store.task;

import com.velbeno.clientcommon.http.DownloadManager;
import com.velbeno.store.utils.ThreadPools;

/**
 * 统一的任务管理
 * 
 */
public class TaskExecutor {

    public static void executeOnPool(Runnable runnable, int poolId) {
        // The name is fully qualified because the library class has the same simple name as this
        // class.
        com.velbeno.clientcommon.executor.TaskExecutor
                .getExecutor(poolId).execute(runnable);
    }

    public static void execute(Runnable runnable) {
        executeOnPool(runnable, DownloadManager.getDefaultPool());
    }

    public static void executeOnPrimary(Runnable runnable) {
        executeOnPool(runnable, ThreadPools.PRIMARY_POOL);
    }

    public static void executeOnSecondary(Runnable runnable) {
        executeOnPool(runnable, ThreadPools.SECONDARY_POOL);
    }
}
