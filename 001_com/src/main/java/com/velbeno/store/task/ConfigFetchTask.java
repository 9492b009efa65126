/*
 * Fetches the per-app point list from the server and hands its data to AppPointManager.
 */
package com.velbeno.store.task;

import android.content.Context;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppPointResponse;
import com.velbeno.store.loader.InfoLoader;
import com.velbeno.store.request.ListAppPointRequest;
import com.velbeno.store.utils.AppPointManager;

public class ConfigFetchTask implements Runnable {

    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        InfoLoader loader = new InfoLoader(context);
        ListAppPointRequest req = new ListAppPointRequest(context, loader);
        req.execute();
        AppPointResponse info = loader.getInfo();
        // A null response leaves the points already held by AppPointManager untouched.
        if (info != null) {
            AppPointManager.getInstance().setAppPoints(info.getData());
        }
    }
}
