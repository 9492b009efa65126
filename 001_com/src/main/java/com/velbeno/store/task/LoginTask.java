/*
 * Logs the device in with a user id and saves the returned user info. On first login it stores the
 * id and broadcasts success. It then runs UserSignStatusTask on the same thread.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.UserInfo;
import com.velbeno.store.request.DeviceLoginRequest;
import com.velbeno.store.loader.UserLoader;
import com.velbeno.store.utils.UserPrefs;

public class LoginTask implements Runnable {

    private Context context = BaseApplication.getInstance();

    private String userId;

    public LoginTask(String userId) {
        this.userId = userId;
    }

    public LoginTask() {
        // The id is taken from NetworkUtils. If it is null, run() does nothing.
        userId = NetworkUtils.getUserId(context);
    }

    @Override
    public void run() {
        if (userId != null) {
            UserLoader loader = new UserLoader(context);
            DeviceLoginRequest req = new DeviceLoginRequest(context, loader, userId);
            req.execute();
            UserInfo info = loader.getUser();
            if (info != null) {
                Log.i("Androidpn_", "userInfo:" + info.getUid() + ":" + info.getUserName());

                UserPrefs.saveUserInfo(context, info);

                // The id is stored and success is broadcast only when no one is logged in yet, so
                // repeat logins do not re-announce.
                if (!NetworkUtils.isLoggedIn(context)) {
                    NetworkUtils.setUserId(context, userId);

                    Intent loginSucceed = new Intent("com.velbeno.store.intent.LONGIN_SUCCESS");
                    context.sendBroadcast(loginSucceed);
                }

                UserSignStatusTask signStatusTask = new UserSignStatusTask();
                // Calling run() directly keeps the sign-status broadcast on this thread, after the
                // login work.
                signStatusTask.run();
            } else {
                Log.i("Androidpn_", "userInfo is null");
            }
        }
    }
}
