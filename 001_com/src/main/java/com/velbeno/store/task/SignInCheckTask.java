/*
 * Checks login state against the server on a new thread started by startCheck. A logged-in user
 * whose banner is missing or not in normal status is flagged for logout. When neither store
 * reports a login, a logout sync runs, and status 0 marks UserPrefs as logged in. logoutIfNeeded
 * applies the flag, so it has effect only after run() has set it.
 */
package com.velbeno.store.task;

import android.content.Context;

import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.loader.BannerLoader;
import com.velbeno.store.request.SyncLogoutRequest;
import com.velbeno.store.loader.SingleBeanLoader;
import com.velbeno.store.request.UserStateRequest;
import com.velbeno.store.utils.UserPrefs;

public class SignInCheckTask implements Runnable {

    private Context context = BaseApplication.getInstance();

    /**
     * Set only by run() and never cleared in this class.
     */
    private boolean needLogout = false;

    public void startCheck() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        if (NetworkUtils.isLoggedIn(context)) {
            BannerLoader loader = new BannerLoader(context);
            UserStateRequest req = new UserStateRequest(context, loader);
            req.execute();
            if (loader.getBanner() == null
                    || !loader.getBanner().isNormalStatus()) {
                needLogout = true;
            }
        } else if (!UserPrefs.isLoggedIn(context)) {
            SingleBeanLoader syncLoader = new SingleBeanLoader(context);
            SyncLogoutRequest syncLogout = new SyncLogoutRequest(context,
                    syncLoader);
            syncLogout.execute();

            // Status 0 with a non-null bean is taken as success. Any other reply leaves UserPrefs
            // unchanged.
            if (syncLoader.getBean() != null
                    && syncLoader.getBean().getStatus() == 0) {
                UserPrefs.setLoggedIn(context);
            }
        }
    }

    public void logoutIfNeeded() {
        if (needLogout) {
            NetworkUtils.logout(context);

            UserPrefs.clearUserInfo(context);
        }
    }
}
