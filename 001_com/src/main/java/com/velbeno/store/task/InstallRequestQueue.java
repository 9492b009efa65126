/*
 * Singleton that queues APK paths and hands them one at a time to InstallHelper.silentInstall on a
 * worker thread. It installs only while the application reports its top activity as active, and it
 * polls every 100 ms. push starts a worker only when none is running, and the running flag is
 * guarded by lock.
 */
package com.velbeno.store.task;

import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;

import java.util.Stack;

/**
 * 用于窗口为能接收事件时延迟调用InstallHelper的静默安装方法。
 * 
 */
public class InstallRequestQueue implements Runnable {

    private static InstallRequestQueue instance;

    private InstallRequestQueue() {

    }

    public static InstallRequestQueue getInstance() {
        if (instance == null) {
            synchronized (InstallRequestQueue.class) {
                if (instance == null) {
                    instance = new InstallRequestQueue();
                }
            }
        }
        return instance;
    }

    private boolean running = false;
    private Object lock = new Object();
    private Stack<String> paths = new Stack<String>();

    public static void enqueue(String path) {
        instance = getInstance();

        instance.push(path);
    }

    private void push(String path) {
        synchronized (lock) {
            // Inserting at index 0 while pop takes the last element gives first-in-first-out
            // order: push A then B gives [B, A], and pop returns A first.
            paths.add(0, path);
            if (!running) {
                running = true;
                new Thread(this).start();
            }
        }
    }

    @Override
    public void run() {
        running = true;

        while (paths.size() > 0) {

            // While the top activity is inactive nothing is popped; the loop sleeps 100 ms and
            // checks again.
            if (BaseApplication.getInstance().isTopActivityActive()) {
                synchronized (lock) {
                    InstallHelper.silentInstall(BaseApplication
                            .getInstance(), paths.pop());
                }
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // This check runs under the lock so that a push arriving after the loop saw an empty stack
        // still gets a new worker.
        synchronized (lock) {
            running = false;
            if (paths.size() > 0) {
                running = true;
                new Thread(this).start();
            }
        }
    }

}
