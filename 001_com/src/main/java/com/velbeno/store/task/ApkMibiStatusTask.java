/*
 * Asks the server to grant points for one app through the widget request and, on success, applies
 * the result on the client. It stores the returned user name, marks the app's point as gained in
 * AppPointManager, shows the server message as a toast, and broadcasts the app id. The loader is
 * read right after execute(), so run() relies on execute() finishing before it returns.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.loader.DetailLoader;
import com.velbeno.store.request.GiftPointByWidgetRequest;
import com.velbeno.store.utils.AppPointManager;
import com.velbeno.store.utils.UserPrefs;
import com.velbeno.store.widget.CustomToast;

public class ApkMibiStatusTask implements Runnable {
    private Context context = BaseApplication.getInstance();
    private String appId;

    public ApkMibiStatusTask(String appId) {
        this.appId = appId;
    }

    @Override
    public void run() {
        final DetailLoader loader = new DetailLoader(context);
        GiftPointByWidgetRequest req = new GiftPointByWidgetRequest(context, loader, appId);
        req.execute();

        // Success means result code 0 with non-null data. Any other outcome leaves prefs, point
        // state and listeners unchanged.
        if (loader.getResultCode() == 0
                && loader.getData() != null) {
            UserPrefs.setUserName(context, loader.getData().getUserName());

            AppPointManager.getInstance().markPointGained(appId);
            final String message = loader.getMessage();
            if (!ParamUtils.isEmpty(message)) {
                // The toast is posted to the main looper because run() may be on a worker thread,
                // and a toast needs a looper thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showShort(context, message);
                    }
                });
            }

            // Sent only on success. The app id extra tells receivers which app's point state
            // changed.
            Intent intent = new Intent("com.velbeno.store.intent.APK_MIBI_STATUS");
            intent.putExtra("appId", appId);
            context.sendBroadcast(intent);
        }
    }
}
