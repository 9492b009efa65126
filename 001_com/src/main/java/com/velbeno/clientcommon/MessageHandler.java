package com.velbeno.clientcommon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A main-thread Handler that hands its messages to its owner while the owner lives. */
public class MessageHandler extends Handler {

    public interface Callback {
        void handleMessage(Message msg);
    }

    private final WeakReference<Callback> owner;

    public MessageHandler(Callback owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<Callback>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = owner.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
