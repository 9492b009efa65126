// Stand-in for the vendor ad SDK's start-up ad view: reports that there is no ad.
package cn.velbeno.ad.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.velbeno.ad.sdk.listener.AdListener;

/**
 * Stand-in for the vendor ad SDK's start-up ad view: there is no ad, which it reports at once.
 */
public class AppStartView extends View {
    public AppStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        listener.onNoAd();
    }
}
