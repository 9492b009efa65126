package com.zennetra.skydatareportimpl.manager;

import android.util.Log;

import com.zennetra.skydatareportimpl.database.DatabaseManager;
import com.zennetra.skydatareportimpl.model.ErrorInfo;

/**
 * Stores each uncaught exception as an ErrorInfo, then hands it on to the handler it replaced.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            DatabaseManager.getInstance().save(new ErrorInfo(System.currentTimeMillis(), Log.getStackTraceString(ex)));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
