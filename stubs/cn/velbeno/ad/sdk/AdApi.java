// Stand-in for the vendor ad SDK's activity hooks: no ads, so they do nothing.
package cn.velbeno.ad.sdk;

import android.app.Activity;

/**
 * Stand-in for the vendor ad SDK's activity hooks (screensaver ads): no ads, so they do nothing.
 */
public final class AdApi {
    private AdApi() {
    }

    public static void startAdAction(Activity activity) {
    }

    public static void resume(Activity activity) {
    }

    public static void pause(Activity activity) {
    }

    public static void stopAdAction(Activity activity) {
    }
}
