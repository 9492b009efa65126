/*
 * Keeps the plain status response and, after parsing, resets the local sign-in state when the
 * server returns status 0.
 */
package com.velbeno.store.loader;

import android.content.Context;
import android.content.Intent;

import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.BaseResponse;
import com.velbeno.store.utils.UserPrefs;

public class LoginLoader extends BaseJsonLoader<BaseResponse> {
    protected BaseResponse loginBean;

    public LoginLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(BaseResponse result) throws Exception {
        loginBean = result;
        return true;
    }

    @Override
    protected boolean afterParse() {
        // status 0: clear the local user state and tell the UI
        if (loginBean != null && loginBean.getStatus() == 0) {
            NetworkUtils.clearCookies(BaseApplication.getInstance());
            NetworkUtils.logout(BaseApplication.getInstance());
            UserPrefs.clearUserInfo(BaseApplication.getInstance());
            // The broadcast is sent through the application instance, so it does not depend on the
            // loader's context.
            BaseApplication.getInstance().sendBroadcast(new Intent("com.velbeno.store.intent.USER_REFRESH"));
        }
        return true;
    }

}
