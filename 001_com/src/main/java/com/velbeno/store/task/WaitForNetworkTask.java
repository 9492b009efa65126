/*
 * Blocks the calling thread until the network is available, checking once a second for at most 180
 * checks, about three minutes.
 */
package com.velbeno.store.task;

import com.velbeno.clientcommon.util.NetworkUtils;
import android.content.Context;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;

public class WaitForNetworkTask implements Runnable {

    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        int waitMilSec = 3 * 60;
        while (waitMilSec-- > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The check comes after the sleep, so the wait lasts at least one second even when the
            // network is already up.
            if (NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
        }
    }

}
