// Stand-in for the vendor ad SDK's entry point: no ads; keeps the screensaver delay.
package cn.velbeno.ad.sdk;

import android.content.Context;

import cn.velbeno.ad.sdk.callback.AdCallback;

/**
 * Stand-in for the vendor ad SDK's entry point: no ads are served, so it is never ready; it only
 * keeps the screensaver delay it is given.
 */
public final class AdSdk {
    private static int screenSaverTime;

    private AdSdk() {
    }

    public static void init(Context app, String pid, String cid, boolean debug, boolean startService) {
    }

    public static void setChannelId(String channelId) {
    }

    public static void setCallback(AdCallback callback) {
    }

    public static boolean isReady() {
        return false;
    }

    public static void setContext(Context context) {
    }

    /** The screensaver delay in seconds, as the settings screen chose it. */
    public static void setScreenSaverTime(int seconds) {
        screenSaverTime = seconds;
    }

    public static int getScreenSaverTime() {
        return screenSaverTime;
    }
}
