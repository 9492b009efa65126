package com.zennetra.skydatasdk;

import android.app.Application;

import com.zennetra.skydatasdk.dynamicload.DexJarDownloadListener;
import com.zennetra.skydatasdk.model.EventInfo;
import com.zennetra.skydatasdk.model.SkyInitParam;

/**
 * What the SDK base calls on the implementation that DynamicLoader loads from the jar.
 */
public interface IDataReport {
    int obtainSdkImplementsVerison();

    void initDataSdk(Application application);

    void initDataSdk(Application application, boolean useUmengChannel);

    void initDataSdk(Application application, int appId, String appKey, String channel);

    void initDataSdk(Application application, SkyInitParam skyInitParam);

    void setNeedDebug(boolean isNeedDebug);

    void stopReportSDK();

    void sendSDKEventNow(EventInfo eventInfo);

    void sendSDKEventOnTime(EventInfo eventInfo);

    void sendEvent(EventInfo eventInfo);

    void onCreateInActivity();

    void onResume();

    void onPause();

    void onTerminate();

    void registerDexJarDownloadListener(DexJarDownloadListener dexJarDownloadListener);

    void setTestServerHost(String testHost);

    void setPackNumberOfEvent(int packNumberOfEvent);
}
