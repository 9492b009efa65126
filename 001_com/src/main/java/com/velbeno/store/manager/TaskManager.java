package com.velbeno.store.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One FIFO task queue per group, each run in order on its own thread once started.
 */
public class TaskManager {

    private static final Map<Integer, TaskManager> GROUPS = new HashMap<Integer, TaskManager>();
    private static final TaskManager ALL = new TaskManager();

    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
    private ExecutorService executor;

    public static synchronized TaskManager getInstance(int group) {
        TaskManager manager = GROUPS.get(group);
        if (manager == null) {
            manager = new TaskManager();
            GROUPS.put(group, manager);
        }
        return manager;
    }

    /** The manager of every group: its shutdown() stops them all. */
    public static TaskManager getInstance() {
        return ALL;
    }

    public void enqueue(Runnable r) {
        queue.add(r);
    }

    /** Hands the queued tasks, in order, to this group's thread. */
    public synchronized void start() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        Runnable r;
        while ((r = queue.poll()) != null) {
            executor.execute(r);
        }
    }

    public void shutdown() {
        if (this == ALL) {
            synchronized (TaskManager.class) {
                for (TaskManager manager : GROUPS.values()) {
                    manager.shutdown();
                }
            }
            return;
        }
        synchronized (this) {
            if (executor != null) {
                executor.shutdown();
            }
        }
    }
}
