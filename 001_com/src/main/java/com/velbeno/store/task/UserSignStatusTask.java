/*
 * Broadcasts the user's sign status. It sends false without any request when no user is logged in;
 * otherwise it sends the validity result of the sign-status request.
 */
package com.velbeno.store.task;

import android.content.Context;
import android.content.Intent;

import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.loader.ResultLoader;
import com.velbeno.store.request.SignStatusRequest;

public class UserSignStatusTask implements Runnable {

    private Context context = BaseApplication.getInstance();

    @Override
    public void run() {
        if (!NetworkUtils.isLoggedIn(context)) {
            Intent sign = new Intent("com.velbeno.store.intent.USER_SIGN_STATUS");
            sign.putExtra("isSigned", false);
            context.sendBroadcast(sign);
            return;
        }

        ResultLoader loader = new ResultLoader(context);
        SignStatusRequest req = new SignStatusRequest(context, loader);
        req.execute();

        // The loader's isValid() is sent as the signed flag, so whatever makes the loader invalid
        // is reported as not signed.
        boolean signed = loader.isValid();
        Intent intent = new Intent("com.velbeno.store.intent.USER_SIGN_STATUS");
        intent.putExtra("isSigned", signed);
        context.sendBroadcast(intent);
    }

}
