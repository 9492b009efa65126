package com.zennetra.skydatasdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zennetra.skydatasdk.dynamicload.DynamicLoader;
import com.zennetra.skydatasdk.model.EventInfo;
import com.zennetra.skydatasdk.util.LogUtil;

import org.xutils.x;

/**
 * The SDK's front: loads the implementation from the jar that DynamicLoader provides and hands
 * each call on to it. Before init, and when loading fails, calls do nothing.
 */
public final class SkyDataReport {
    private static final String IMPL_CLASS = "com.zennetra.skydatareportimpl.SkyDataReportImpl";
    private static final SkyDataReport INSTANCE = new SkyDataReport();
    /** The app's setting (see UrlConfig) that points every host at one server, as host:port. */
    private static final String SERVER_PROPERTY = "store.server";

    private Application application;
    private IDataReport impl;
    private String serverHost;

    private SkyDataReport() {
    }

    public static SkyDataReport getInstance() {
        return INSTANCE;
    }

    public Context getApplication() {
        return application;
    }

    public void initDataSdk(Application app) {
        if (load(app)) {
            impl.initDataSdk(app);
        }
    }

    public void initDataSdk(Application app, int appId, String appKey, String channel) {
        if (load(app)) {
            impl.initDataSdk(app, appId, appKey, channel);
        }
    }

    private synchronized boolean load(Application app) {
        if (impl == null) {
            try {
                application = app;
                x.Ext.init(app);
                impl = (IDataReport) DynamicLoader.getInstance().obtainDexClassLoader(app)
                        .loadClass(IMPL_CLASS).newInstance();
                String server = System.getProperty(SERVER_PROPERTY);
                if (serverHost == null && !TextUtils.isEmpty(server)) {
                    serverHost = "http://" + server;
                }
                if (serverHost != null) {
                    impl.setTestServerHost(serverHost);
                }
            } catch (Exception e) {
                LogUtil.logError("load implementation failed: " + e);
            }
        }
        return impl != null;
    }

    /** The collector's address (else the setting's server); kept until the implementation is loaded. */
    public void setTestServerHost(String host) {
        serverHost = host;
        if (impl != null) {
            impl.setTestServerHost(host);
        }
    }

    public void setPackNumberOfEvent(int packNumberOfEvent) {
        if (impl != null) {
            impl.setPackNumberOfEvent(packNumberOfEvent);
        }
    }

    public void sendEvent(EventInfo eventInfo) {
        if (impl != null) {
            impl.sendEvent(eventInfo);
        }
    }

    public void onResume() {
        if (impl != null) {
            impl.onResume();
        }
    }

    public void onPause() {
        if (impl != null) {
            impl.onPause();
        }
    }

    public void onTerminate() {
        if (impl != null) {
            impl.onTerminate();
        }
    }
}
