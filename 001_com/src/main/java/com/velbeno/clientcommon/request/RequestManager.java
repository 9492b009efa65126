package com.velbeno.clientcommon.request;

import android.util.SparseArray;

import com.velbeno.clientcommon.http.RequestTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs RequestTasks on a small pool and keeps them by id, so that a screen can cancel a pending
 * task and no longer hear from it.
 */
public class RequestManager {
    private static RequestManager instance;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final SparseArray<RequestTask> tasks = new SparseArray<>();

    public static synchronized RequestManager getInstance() {
        if (instance == null) instance = new RequestManager();
        return instance;
    }

    public void execute(final RequestTask task) {
        synchronized (tasks) {
            tasks.put(task.getId(), task);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (tasks) {
                        if (tasks.get(task.getId()) == task) tasks.remove(task.getId());
                    }
                }
            }
        });
    }

    public void sendRequest(RequestTask task) {
        execute(task);
    }

    public void addTask(RequestTask task) {
        execute(task);
    }

    public void addRequest(RequestTask task) {
        execute(task);
    }

    public void submit(RequestTask task) {
        execute(task);
    }

    /** Cancels the pending task of that id, if any. */
    public void cancel(int id) {
        RequestTask task;
        synchronized (tasks) {
            task = tasks.get(id);
            tasks.remove(id);
        }
        if (task != null) task.cancel();
    }

    public void cancelRequest(int id) {
        cancel(id);
    }

    public void cancelTask(int id) {
        cancel(id);
    }

    /** Forgets the task of that id without telling its callback. */
    public void removeRequest(int id) {
        synchronized (tasks) {
            tasks.remove(id);
        }
    }

    /** A new task under this id replaces the earlier one: that one is cancelled. */
    public void setRequestId(int id) {
        cancel(id);
    }
}
