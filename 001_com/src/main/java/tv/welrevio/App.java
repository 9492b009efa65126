/*
 * Application entry point that resolves a distribution channel, starts analytics with it, reports
 * an app start and configures the ad SDK. onCreate reads the channel only while the field is still
 * empty, falling back to "default". It passes the same value to ChannelUtil and to the analytics
 * config. MultiDex is installed in attachBaseContext, which runs before onCreate, so classes from
 * secondary dex files are available when these initializers run.
 */
package tv.welrevio;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.velbeno.ad.sdk.AdSdk;
import cn.velbeno.ad.sdk.callback.AdCallback;

import com.channel.reader.ChannelReader;
import com.velbeno.clientcommon.util.ChannelUtil;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.activity.SettingActivity;
import com.velbeno.store.utils.AnalyticsEvents;
import com.umeng.analytics.MobclickAgent;

public class App extends BaseApplication {

    private String channel;

    @Override
    public void onCreate() {
        super.onCreate();
        // 渠道初始化
        if (TextUtils.isEmpty(channel)) {
            channel = ChannelReader.readChannel(getApplicationContext(),
                "default");
        }
        ChannelUtil.setChannel(channel);

        // 友盟统计初始化
        initAnalytics(channel);

        AnalyticsEvents.reportAppStart(this);

        registerReceivers();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    private void registerReceivers() {
        String pid = "welrevio";
        String cid = "welrevio";
        boolean _DEBUG = true;
        boolean start_service = false;
        // The SDK is initialized with debug on and its service not started; the channel id and
        // screen saver time from SettingActivity are applied after init.
        AdSdk.init(this, pid, cid, _DEBUG, start_service);
        AdSdk.setChannelId(SettingActivity.getChannelId());
        AdSdk.setScreenSaverTime(SettingActivity.getScreenSaverTime());

        AdSdk.setCallback(new AdCallback() {
            @Override
            public boolean isAdReady() {
                // Readiness is reported only when the SDK says it is ready, and in that case the
                // SDK context is first set to the application instance.
                boolean isReady = false;
                if (AdSdk.isReady()) {
                    AdSdk.setContext(BaseApplication.getInstance());
                    isReady = true;
                }
                return isReady;
            }
        });
    }

    /**
     * 友盟的统计初始化
     *
     * @param channel 渠道
     */
    private void initAnalytics(String channel) {
        MobclickAgent.UMAnalyticsConfig config =
            new MobclickAgent.UMAnalyticsConfig(this,
                "YOUR_UMENG_APP_KEY", channel);
        MobclickAgent.startWithConfigure(config);
    }
}
