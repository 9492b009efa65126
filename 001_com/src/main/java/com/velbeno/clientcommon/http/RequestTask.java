package com.velbeno.clientcommon.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velbeno.clientcommon.request.RequestCallback;

/**
 * Runs a request on a worker and reports the end to its callback on the main thread, unless the
 * task was cancelled first.
 */
public class RequestTask implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final ClientRequest request;
    private final int id;
    private volatile RequestCallback callback;
    private volatile boolean cancelled;

    public RequestTask(Context context, ClientRequest request, RequestCallback callback, int id) {
        this.context = context;
        this.request = request;
        this.callback = callback;
        this.id = id;
    }

    public RequestTask(Context context, ClientRequest request, int id) {
        this(context, request, null, id);
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void setListener(RequestCallback callback) {
        this.callback = callback;
    }

    public int getId() {
        return id;
    }

    /** Drops the pending result and tells the callback that the task ended. */
    public void cancel() {
        cancelled = true;
        if (request instanceof BaseRequest && ((BaseRequest) request).response != null) ((BaseRequest) request).response.running = false;
        final RequestCallback cb = callback;
        if (cb != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    cb.onTaskCancelled(id);
                    cb.onRequestFinished(id);
                }
            });
        }
    }

    @Override
    public void run() {
        if (cancelled) return;
        final boolean ok = request.execute();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                RequestCallback cb = callback;
                if (cancelled || cb == null) return;
                ClientResponse response = request instanceof BaseRequest ? ((BaseRequest) request).response : null;
                if (ok) cb.onRequestSuccess(id, response);
                else cb.onRequestFailed(id, response);
                cb.onRequestFinished(id);
            }
        });
    }
}
