package com.velbeno.clientcommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import com.velbeno.clientcommon.config.ConfigStore;

/** The account session (user id, which is also the token) and connectivity. */
public class NetworkUtils {

    private static final String KEY_USER_ID = "clientcommon_user_id";

    public static String getUserId(Context context) {
        return (String) ConfigStore.getInstance(context).getValue(2, KEY_USER_ID, null);
    }

    public static void setUserId(Context context, String userId) {
        ConfigStore.getInstance(context).putValue(2, KEY_USER_ID, userId);
    }

    public static String getToken(Context context) {
        String id = getUserId(context);
        return id == null ? "" : id;
    }

    public static boolean isLoggedIn(Context context) {
        return !ParamUtils.isEmpty(getUserId(context));
    }

    public static void logout(Context context) {
        setUserId(context, null);
    }

    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
