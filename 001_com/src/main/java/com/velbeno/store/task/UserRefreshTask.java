/*
 * For a logged-in user, requests the point refresh. On success it broadcasts signed status true,
 * stores the user name and point value, broadcasts USER_REFRESH, and shows the server message on
 * the main thread.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.loader.DetailLoader;
import com.velbeno.store.request.GiftPointRequest;
import com.velbeno.store.utils.UserPrefs;
import com.velbeno.store.widget.CustomToast;

public class UserRefreshTask implements Runnable {
    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        if (!NetworkUtils.isLoggedIn(context)) {
            return;
        }

        final DetailLoader loader = new DetailLoader(context);
        GiftPointRequest req = new GiftPointRequest(context, loader);
        req.execute();

        // Null data or a non-zero result code ends the task with no broadcast, pref change or
        // toast.
        if (loader.getData() == null
                || loader.getResultCode() != 0) {
            return;
        }

        Intent signStatusIntent = new Intent("com.velbeno.store.intent.USER_SIGN_STATUS");
        signStatusIntent.putExtra("isSigned", true);
        context.sendBroadcast(signStatusIntent);

        UserPrefs.setUserName(context, loader.getData().getUserName());
        UserPrefs.setUserMibi(context, loader.getData().getUserPoint());

        context.sendBroadcast(new Intent("com.velbeno.store.intent.USER_REFRESH"));

        // The toast is posted to the main looper since run() may be on a worker thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                CustomToast.showShort(context, loader.getMessage());
            }
        });
    }
}
