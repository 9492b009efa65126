// Stand-in for the vendor ad SDK's listener of the start-up ad.
package cn.velbeno.ad.sdk.listener;

import android.content.Intent;

/**
 * Stand-in for the vendor ad SDK's listener of the start-up ad.
 */
public interface AdListener {
    void onNoAd();

    void onLoadSuccess(int materialType, int adPlayDuration);

    void onError(int errorCode);

    void onShowComplete();

    void onAdIntent(Intent intent);
}
