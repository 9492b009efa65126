/*
 * Keeps one process-wide pair of counters, reached through a lazily created singleton. Every read,
 * increment and reset locks the instance, so no increment is lost between threads.
 */
package com.velbeno.store.tracer;

/**
 * 计数器
 */
public class TraceCounter {

    private static volatile TraceCounter instance = null;

    private volatile int visitCount = 0;
    private volatile int sessionCount = 0;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock once the instance
     * exists, and the second null check inside the lock stops two threads from each creating an
     * instance.
     */
    public static TraceCounter getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (TraceCounter.class) {
                if (instance == null) {
                    instance = new TraceCounter();
                }
            }
            return instance;
        }
    }

    public synchronized int getVisitCount() {
        return visitCount;
    }

    public synchronized void incrementVisitCount() {
        visitCount++;
    }

    public synchronized int getSessionCount() {
        return sessionCount;
    }

    public synchronized void incrementSessionCount() {
        sessionCount++;
    }

    /** Both counts start again from 0, as when the home tab changes. */
    public synchronized void reset() {
        visitCount = 0;
        sessionCount = 0;
    }
}
