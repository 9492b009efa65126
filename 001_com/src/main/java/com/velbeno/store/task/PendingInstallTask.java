/*
 * Singleton that holds install requests (package, version code, APK path) and checks them once a
 * second on a worker thread. A request is passed to InstallHelper.install and then dropped when
 * its package is not installed or its installed version code is at most the requested one. enqueue
 * and the checking loop share the pending list and the running flag under lock, which allows only
 * one worker at a time.
 */
package com.velbeno.store.task;

import android.content.Context;

import com.velbeno.clientcommon.install.InstallHelper;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PendingInstallTask implements Runnable {

    private static PendingInstallTask instance;

    public static PendingInstallTask getInstance() {
        if (instance == null) {
            synchronized (PendingInstallTask.class) {
                if (instance == null) {
                    instance = new PendingInstallTask();
                }
            }
        }
        return instance;
    }

    private Context context;
    private List<PendingInstall> pending;
    private boolean running = false;
    private final Object lock = new Object();

    private PendingInstallTask() {
        context = BaseApplication.getInstance();
        pending = new ArrayList<PendingInstall>();
    }

    public void enqueue(String packageName, int versionCode, String path) {
        // A request with a null package or path is ignored.
        if (packageName != null && path != null) {
            PendingInstall pend = new PendingInstall();
            pend.packageName = packageName;
            pend.versionCode = versionCode;
            pend.path = path;

            synchronized (lock) {
                // Two requests count as equal when they have the same path, whatever their package
                // and version, so a second request for the same APK path is dropped.
                if (!pending.contains(pend)) {
                    pending.add(pending.size(), pend);
                }
                if (!running) {
                    running = true;
                    new Thread(this).start();
                }
            }
        }
    }

    @Override
    public void run() {
        // The sleep comes first, so the first check happens about a second after the worker
        // starts.
        while (pending.size() > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            synchronized (lock) {
                // The loop walks backwards so that remove(i) does not shift entries not yet
                // visited.
                for (int i = pending.size() - 1; i >= 0; i--) {
                    PendingInstall pend = pending.get(i);
                    // Example: a request for version 10 installs when version 9 or no version is
                    // present; with 12 installed it stays pending and is checked again every
                    // second.
                    if (!InstallHelper.isAppInstalled(context,
                            pend.packageName)
                            || CommonUtils.getPackageVersionCode(pend.packageName, context) <= pend.versionCode) {
                        InstallHelper.install(context,
                                pend.path, pend.packageName);
                        pending.remove(i);
                    }
                }
            }

        }

        // When entries remain, running stays true and a new worker takes over.
        synchronized (lock) {
            if (pending.size() > 0) {
                new Thread(this).start();
            } else {
                running = false;
            }
        }
    }

    private final class PendingInstall {
        String packageName;
        int versionCode;
        String path;

        /**
         * The hash combines the outer instance and the path, matching the fields that equals
         * compares.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((getOuter() == null) ? 0 : getOuter().hashCode());
            result = prime * result + ((path == null) ? 0 : path.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;

            PendingInstall other = (PendingInstall) obj;
            if (!getOuter().equals(other.getOuter()))
                return false;

            if (path == null) {
                if (other.path != null)
                    return false;
            } else if (!path.equals(other.path))
                return false;
            return true;
        }

        private PendingInstallTask getOuter() {
            return PendingInstallTask.this;
        }

    }
}
