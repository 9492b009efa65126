/*
 * Sends a one-time activation report: while the "seconde_activation" value in ConfigStore section
 * 0 is still 0, it runs a LoginLogRequest and stores the activation value from the response.
 */
package com.velbeno.store.task;

import android.content.Context;

import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.ActivationResponse;
import com.velbeno.store.loader.ObjectLoader;
import com.velbeno.store.request.LoginLogRequest;

/**
 * 用户二次激活的任务类
 */
public class ActivationReporter implements Runnable {

    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        int activation = (Integer) ConfigStore.getInstance(context).getValue(
                0, "seconde_activation", 0);
        // A stored 0, whether it is the default or a response activation of 0, lets the next run
        // send the request again.
        if (0 == activation) {
            ObjectLoader loader = new ObjectLoader(context);
            new LoginLogRequest(context, loader).execute();
            ActivationResponse response = loader.getObject();
            if (response != null) {
                ConfigStore.getInstance(context).putValue(0, "seconde_activation",
                        response.getActivation());
            }
        }
    }
}
