/*
 * Counts whole seconds on its own worker thread and, if it is not cancelled before delay seconds
 * pass, posts a message to a main-looper handler that calls onTimeout on the main thread. The
 * volatile fields started, cancelled, finishing and elapsed are shared between callers and the
 * worker. restart either starts a worker at once or, after a cancel, waits for the old worker to
 * end before starting a new one.
 */
package com.velbeno.store.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DelayedCallbackTask implements Runnable {

    public interface DelayedCallback {
        void onTimeout();
    }

    /**
     * Delay is counted in seconds, because each loop pass sleeps 1000 ms; with a delay of 5,
     * onTimeout fires about 5 seconds after start.
     */
    private int delay;
    private volatile int elapsed = 0;
    private DelayedCallback listener;
    private Thread thread;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            listener.onTimeout();
        }
    };

    private volatile boolean started = false;
    private volatile boolean cancelled = false;
    private volatile boolean finishing = false;

    public DelayedCallbackTask(int delay, DelayedCallback listener) {
        this.delay = delay;
        elapsed = 0;
        this.listener = listener;
    }

    public void restart() {
        // After a cancel, the old worker may still be sleeping with started true, and startThread
        // would then do nothing; a helper thread joins it, since its run clears started, and then
        // starts afresh.
        if (cancelled && started && thread != null) {
            // finishing keeps repeated restart calls from creating more than one joining helper.
            if (!finishing) {
                finishing = true;
                new Thread() {
                    public void run() {
                        try {
                            thread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        startThread();
                        finishing = false;
                    }
                }.start();
            }
        } else {
            startThread();
        }
    }

    private void startThread() {
        if (!started) {
            started = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * cancel shares the lock used by run's final check, so once it returns no new timeout message
     * is sent; removeMessages drops one that is already queued.
     */
    public synchronized void cancel() {
        if (started) {
            if (thread != null) {
                cancelled = true;

                if (elapsed >= delay) {
                    elapsed = 0;
                }
            }

            handler.removeMessages(0);
        }
    }

    @Override
    public void run() {
        while (!cancelled && elapsed < delay) {
            elapsed++;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (this) {
            if (!cancelled && elapsed >= delay) {
                handler.sendEmptyMessage(0);
            }
        }

        if (cancelled || elapsed >= delay) {
            elapsed = 0;
        }
        // Clearing both flags at the end lets a later restart or startThread begin a new worker.
        cancelled = false;
        started = false;
    }

    public boolean isIdle() {
        return !started;
    }
}
