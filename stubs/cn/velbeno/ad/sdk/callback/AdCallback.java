package cn.velbeno.ad.sdk.callback;

/**
 * Stand-in for the vendor ad SDK's callback that the app registers in AdSdk.
 */
public interface AdCallback {
    boolean isAdReady();
}
