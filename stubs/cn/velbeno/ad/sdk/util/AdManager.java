package cn.velbeno.ad.sdk.util;

/**
 * Stand-in for the vendor ad SDK's ad manager: no ad is loaded, so there is nothing to release.
 */
public final class AdManager {
    private AdManager() {
    }

    public static void release() {
    }
}
