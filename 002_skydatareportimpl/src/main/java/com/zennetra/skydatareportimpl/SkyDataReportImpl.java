/*
 * Implements the IDataReport entry points by turning each init overload into a SkyInitParam and
 * handing it to one private init, which sets up the crash handler, area lookup, upload manager and
 * database in a fixed order. Each event sent is stamped with the current time and a count of 1,
 * stored as a database record, and then UploadManager checks the stored event count. Activity
 * resume and pause go to SessionManager, and terminate goes to UploadManager. The deprecated send
 * methods all route to sendEvent. The statistics server address comes from a static host that
 * setTestServerHost can replace, with a built-in default when it is empty.
 */
package com.zennetra.skydatareportimpl;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zennetra.skydatareportimpl.area.AreaManager;
import com.zennetra.skydatareportimpl.database.DatabaseManager;
import com.zennetra.skydatareportimpl.manager.CrashHandler;
import com.zennetra.skydatareportimpl.manager.SessionManager;
import com.zennetra.skydatareportimpl.manager.UploadManager;
import com.zennetra.skydatareportimpl.util.BaseInfoUtil;
import com.zennetra.skydatasdk.IDataReport;
import com.zennetra.skydatasdk.dynamicload.DexJarDownloadListener;
import com.zennetra.skydatasdk.model.EventInfo;
import com.zennetra.skydatasdk.model.SkyInitParam;
import com.zennetra.skydatasdk.util.LogUtil;

public final class SkyDataReportImpl implements IDataReport{
    private static String testServerHost = "http://collect.example";
    /**
     * Returned by obtainSdkImplementsVerison and written to the log by init.
     */
    public static final int SDK_IMPLEMENTS_VERSION = 10110;

    @Override
    public int obtainSdkImplementsVerison() {
        return SDK_IMPLEMENTS_VERSION;
    }

    @Override
    public void initDataSdk(Application application) {
        try {
            // A failure while reading the manifest is caught and printed here, so the SDK stays
            // uninitialised and the caller sees no exception.
            SkyInitParam baseInfo = BaseInfoUtil.getBaseInfoFromManifest(application);
            init(application, baseInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initDataSdk(Application application, boolean useUmengChannel) {
        try {
            SkyInitParam baseInfo = BaseInfoUtil.getBaseInfoFromManifest(application, useUmengChannel);
            init(application, baseInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initDataSdk(Application application, int appId, String appKey, String channel) {
        // The values are copied in without checks, because init only rejects a null application or
        // a null parameter object.
        SkyInitParam baseInfo = new SkyInitParam();
        baseInfo.setAppId(appId);
        baseInfo.setAppKey(appKey);
        baseInfo.setChannel(channel);
        init(application, baseInfo);
    }

    @Override
    public void initDataSdk(Application context, SkyInitParam skyInitParam) {
        init(context, skyInitParam);
    }

    @Override
    public void setNeedDebug(boolean isNeedDebug) {

    }

    @Override
    @Deprecated
    public void stopReportSDK() {
        onTerminate();
    }

    @Override
    @Deprecated
    public void sendSDKEventNow(EventInfo eventInfo) {
        // The "now" and "on time" variants behave exactly like sendEvent. Neither has a path that
        // uploads separately.
        sendEvent(eventInfo);
    }

    @Override
    @Deprecated
    public void sendSDKEventOnTime(EventInfo eventInfo) {
        sendEvent(eventInfo);
    }

    @Override
    public void sendEvent(EventInfo eventInfo) {
       try {
           // A null event throws here and is caught below, so it is dropped with only a printed
           // stack trace.
           LogUtil.debug("sendEvent eventInfo =" + eventInfo.toString());
           long time = System.currentTimeMillis();
           // These overwrite any time or count the caller set. Later, grouping counts the rows per
           // event instead of adding up this field.
           eventInfo.setEventTime(time);
           eventInfo.setCount(1);
           DatabaseManager.getInstance().insertEventInfo(eventInfo);
           // Runs after every insert, so UploadManager sees the record count that includes this
           // event.
           UploadManager.getInstance().checkEventNumber();
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    @Override
    @Deprecated
    public void onCreateInActivity() {
        LogUtil.logError("onCreateInActivity is Deprecated !!!");
    }

    @Override
    public void onResume() {
        SessionManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        SessionManager.getInstance().onPause();
    }

    @Override
    public void onTerminate() {
        LogUtil.log("onTerminate !!!!!");
        UploadManager.getInstance().onTerminate();
    }

    private void init(Context application, SkyInitParam info) {
        try {
            LogUtil.log("SkyDataReportImpl init "+  "SDK_BASE_VERISON = 10001");
            LogUtil.log("SkyDataReportImpl init "+  "SDK_IMPLEMENTS_VERSION = " + obtainSdkImplementsVerison());
            // Both null checks only log and return, so nothing below runs and no manager is set
            // up.
            if (null == application) {
                LogUtil.log("SkyDataReportImpl init application is null!");
                return;
            }
            if (null == info) {
                LogUtil.log("SkyDataReportImpl init info is null!");
                return;
            }
            CrashHandler.getInstance().init();
            AreaManager.startObtainAreaTask();
            // The upload manager gets the parameters before the send and count calls below use it.
            UploadManager.getInstance().initUploadManager(info);
            UploadManager.getInstance().sendBaseInfo();
            // Records older than thirty days are deleted before the count is checked, so they are
            // not counted.
            DatabaseManager.getInstance().deleteInvalidRecord();
            UploadManager.getInstance().checkEventNumber();
        } catch (Exception e) {
            // An exception in any step skips every step after it.
            e.printStackTrace();
            LogUtil.log("SkyDataReportImpl init error : " + e.getMessage());
        }
    }

    public void setTestServerHost(String testHost) {
        // The field is static, so the change affects getStatServerAddress for every caller.
        testServerHost = testHost;

    }

    public Application getApplication() {
        return null;
    }

    public void setTestUpdateJarServerHost(String testHost) {

    }

    public static String getStatServerAddress() {
        // A null or empty host falls back to the default. For example, setTestServerHost("") makes
        // this return the default address.
        return !TextUtils.isEmpty(testServerHost) ? testServerHost : "http://collect.example";
    }

    @Override
    public void registerDexJarDownloadListener(DexJarDownloadListener dexJarDownloadListener) {

    }

    public String obtainUniqueid() {
        return UploadManager.getInstance().getUniqueid();
    }

    public void setPackNumberOfEvent(int packNumberOfEvent) {
        UploadManager.getInstance().setPackNumberOfEvent(packNumberOfEvent);
    }
}
