/*
 * Builds a device info upload request with a SingleBeanLoader on the application context and calls
 * execute on it whenever run is invoked.
 */
package com.velbeno.store.task;

import android.content.Context;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.loader.SingleBeanLoader;
import com.velbeno.store.request.DeviceInfoUploadRequest;

public class ScanTask implements Runnable {

    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        SingleBeanLoader loader = new SingleBeanLoader(context);
        new DeviceInfoUploadRequest(context, loader).execute();
    }

}
