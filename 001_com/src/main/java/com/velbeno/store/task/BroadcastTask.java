/*
 * Fetches the home broadcasts and, when any are returned, sends them as a parcelable list extra in
 * a system broadcast.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.Intent;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.HomeBroadCast;
import com.velbeno.store.loader.BroadcastLoader;
import com.velbeno.store.request.MultipleBroadcastRequest;

import java.util.ArrayList;

public class BroadcastTask implements Runnable {

    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        BroadcastLoader loader = new BroadcastLoader(context);
        MultipleBroadcastRequest req = new MultipleBroadcastRequest(context,
                loader);
        req.execute();
        ArrayList<HomeBroadCast> broadcastResponse = loader.getBroadcasts();
        // A null or empty result sends no intent, so receivers keep whatever they last got.
        if (broadcastResponse != null && broadcastResponse.size() > 0) {

            Intent intent = new Intent("com.velbeno.store.intent.BROAD_CAST");
            intent.putParcelableArrayListExtra("home_broad_cast", broadcastResponse);
            context.sendBroadcast(intent);
        }
    }
}
