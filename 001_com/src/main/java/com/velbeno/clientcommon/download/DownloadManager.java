/*
 * Runs downloads on a TaskExecutor and reports each download's stages to its DownloadCallback
 * through a handler on the main looper. One shared instance keeps two URL-keyed maps under one
 * lock. waitingTasks holds a task from enqueue until a success, failure, finish, cancel or pause
 * message is handled. finishedTasks holds tasks whose started message has been handled, and cancel
 * and pause read it to decide whether a task has already started. Each message carries a
 * TaskMessage and a what code that CallbackHandler maps to a callback. start, pause and remove all
 * work by URL.
 */
package com.velbeno.clientcommon.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.net.SslUtils;

import java.io.File;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

public class DownloadManager {

    protected OkUrlFactory urlFactory;
    Context context;
    protected TaskExecutor executor;
    /**
     * Guards waitingTasks and finishedTasks.
     */
    protected Object lock = new Object();

    static class CallbackThread extends HandlerThread {

        public CallbackThread() {
            super("download-callbackThread", Process.THREAD_PRIORITY_BACKGROUND);
        }

    }

    /**
     * Bound to the main looper, so every callback runs on the main thread, and dispatchStarted
     * records a task only once the main thread reaches that message.
     */
    final Handler handler;
    final CallbackThread callbackThread = new CallbackThread();

    /**
     * Private: the only instance comes from getInstance, with threadSize 3.
     */
    private DownloadManager(int threadSize) {
        callbackThread.start();
        handler = new CallbackHandler(Looper.getMainLooper());
        OkHttpClient httpClient = new OkHttpClient();
        // If the custom factory cannot be built, the error is printed and the client keeps its own
        // default.
        try {
            httpClient.setSslSocketFactory(SslUtils.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        urlFactory = new OkUrlFactory(httpClient);
        executor = new TaskExecutor(threadSize);
        waitingTasks = new ArrayMap<String, DownloadTask>();
        finishedTasks = new ArrayMap<String, DownloadTask>();
    }

    /** Queues the download of a URL into its DownloadFiles path, resuming a partial file. */
    public void start(String url, String md5, DownloadCallback callback) {
        // A URL that already has a tracked task, whether queued or running, is ignored, so calling
        // start twice does not download twice.
        if (getTask(url) == null) {
            enqueue(new DownloadTask(url, md5, callback));
        }
    }

    /** A queued download leaves the queue; a running one stops and keeps its partial file. */
    public void pause(String url) {
        // pause(task) returns 1 when the task has started or the executor will not give it up;
        // only then is task.stop called with 7, the code the handler maps to paused.
        DownloadTask task = getTask(url);
        if (task != null && pause(task) == 1) {
            task.stop(7);
        }
    }

    /** Drops the download of a URL and its partial file. */
    public void remove(String url) {
        // cancel returns -1 for a started task, which is then stopped with 6, the cancelled code.
        // In every other case, meaning no tracked task or one just taken off the queue, the URL's
        // file is deleted here, using the context that only getInstance(Context) sets.
        DownloadTask task = getTask(url);
        if (task != null && cancel(task) == -1) {
            task.stop(6);
        } else {
            File file = DownloadFiles.getFileByUrl(context, url);
            file.delete();
        }
    }

    /**
     * The task is recorded before it reaches the executor, so getTask sees it at once. The queued
     * callback fires only when more than three tasks are tracked, for example for a fourth task
     * while three others are still in waitingTasks.
     */
    public void enqueue(DownloadTask task) {
        addWaitingTask(task);
        if (waitingTasks != null && waitingTasks.size() > 3) {
            postQueued(task);
        }
        executor.execute(task);
    }

    void postQueued(DownloadTask task) {
        Message message = handler.obtainMessage();
        message.what = 8;
        message.obj = new TaskMessage(task, task.url, null);
        handler.sendMessage(message);
    }

    /**
     * Only a task that no worker has taken yet can be cancelled. The method returns -1 if it
     * started, and 0 after removal and the cancelled callback.
     */
    public int cancel(DownloadTask task) {
        // Started means dispatchStarted has already recorded the URL, or executor.remove cannot
        // take the task off its queue.
        boolean started;
        synchronized (lock) {
            started = finishedTasks.containsKey(task.url);
        }
        if (started || !executor.remove(task)) {
            return -1; // Already started.
        }
        removeTask(task);
        postCancelled(task);
        return 0;
    }

    void postCancelled(DownloadTask task) {
        Message message = handler.obtainMessage();
        message.what = 6;
        message.obj = new TaskMessage(task, task.url, null);
        handler.sendMessage(message);
    }

    /**
     * Mirrors cancel with different results: 1 when already started, and 0 after the task leaves
     * the queue and a paused message is posted.
     */
    public int pause(DownloadTask task) {
        boolean started;
        synchronized (lock) {
            started = finishedTasks.containsKey(task.url);
        }
        if (started || !executor.remove(task)) {
            return 1; // Already started.
        }
        removeTask(task);
        postPaused(task);
        return 0;
    }

    void postPaused(DownloadTask task) {
        Message message = handler.obtainMessage();
        message.what = 7;
        message.obj = new TaskMessage(task, task.url, null);
        handler.sendMessage(message);
    }

    /**
     * Finds the tracked task for a URL, whether still queued or running, or null.
     */
    public DownloadTask getTask(String url) {
        if (waitingTasks == null) {
            return null;
        }
        synchronized (lock) {
            return waitingTasks.get(url);
        }
    }

    private ArrayMap<String, DownloadTask> waitingTasks;
    private ArrayMap<String, DownloadTask> finishedTasks;

    /**
     * Each case reads a TaskMessage from msg.obj. The codes are 8 queued, 1 started, 2 progress, 3
     * success, 4 failed, 5 finished, 6 cancelled and 7 paused, and any other code is ignored.
     */
    class CallbackHandler extends Handler {

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8:
                    dispatchQueued(msg);
                    break;
                case 1:
                    dispatchStarted(msg);
                    break;
                case 3:
                    dispatchSuccess(msg);
                    break;
                case 4:
                    dispatchFailed(msg);
                    break;
                case 5:
                    dispatchFinished(msg);
                    break;
                case 2:
                    dispatchProgress(msg);
                    break;
                case 6:
                    dispatchCancelled(msg);
                    break;
                case 7:
                    dispatchPaused(msg);
                    break;
                default:
                    break;
            }
        }

        private void dispatchQueued(Message info) {
            TaskMessage taskM = (TaskMessage) info.obj;
            taskM.task.callback.onQueued(taskM.url);
        }

        private void dispatchStarted(Message info) {
            TaskMessage taskM = (TaskMessage) info.obj;
            // Recording the task here is what later makes cancel and pause treat it as started.
            addFinishedTask(taskM.task);
            taskM.task.callback.onStarted(taskM.url);
        }

        private void dispatchProgress(Message info) {
            TaskMessage taskM = (TaskMessage) info.obj;
            taskM.task.callback.onProgress(taskM.url, taskM.getDownloaded(), taskM.getTotal());
        }

        private void dispatchSuccess(Message info) {
            TaskMessage taskM = (TaskMessage) info.obj;
            // Each end message (success, failed, finished, cancelled and paused) drops the URL
            // from both maps before the callback runs, so start accepts that URL again afterwards.
            removeTask(taskM.task);
            taskM.task.callback.onSuccess(taskM.url, taskM.result);
        }

        private void dispatchCancelled(Message info) {
            TaskMessage taskM = (TaskMessage) info.obj;
            removeTask(taskM.task);
            taskM.task.callback.onCancelled(taskM.url);
        }

        private void dispatchPaused(Message info) {
            TaskMessage taskM = (TaskMessage) info.obj;
            removeTask(taskM.task);
            taskM.task.callback.onPaused(taskM.url);
        }

        private void dispatchFailed(Message info) {
            TaskMessage taskM = (TaskMessage) info.obj;
            removeTask(taskM.task);
            taskM.task.callback.onFailed(taskM.url);
        }

        private void dispatchFinished(Message info) {
            TaskMessage taskM = (TaskMessage) info.obj;
            removeTask(taskM.task);
            taskM.task.callback.onFinished(taskM.url);
        }
    }

    void addWaitingTask(DownloadTask task) {
        if (waitingTasks != null) {
            synchronized (lock) {
                waitingTasks.put(task.url, task);
            }
        }
    }

    void addFinishedTask(DownloadTask task) {
        if (finishedTasks != null) {
            synchronized (lock) {
                finishedTasks.put(task.url, task);
            }
        }
    }

    /**
     * Removes the URL from both maps; a URL that is in neither map leaves them unchanged.
     */
    void removeTask(DownloadTask task) {
        if (waitingTasks != null) {
            synchronized (lock) {
                waitingTasks.remove(task.url);
            }
        }
        if (finishedTasks != null) {
            synchronized (lock) {
                finishedTasks.remove(task.url);
            }
        }
    }

    private static DownloadManager instance = null;

    /**
     * Stores the application context on every call, replacing the previous one, so the shared
     * instance keeps no Activity alive; remove needs this context to find the file.
     */
    public static DownloadManager getInstance(Context context) {
        DownloadManager manager = getInstance();
        manager.context = context.getApplicationContext();
        return manager;
    }

    /**
     * Creates the instance lazily, with a second null check inside the class lock, so concurrent
     * first calls build a single manager.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(3);
                }
            }
        }
        return instance;
    }

}
