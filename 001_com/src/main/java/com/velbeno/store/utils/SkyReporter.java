package com.velbeno.store.utils;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.tracer.BaseTracer;
import com.velbeno.store.tracer.TracerJsonBuilder;
import com.zennetra.skydatasdk.SkyDataReport;
import com.zennetra.skydatasdk.model.EventInfo;

import java.util.List;

/**
 * The store's front to the data-report SDK: the SDK is started when the start info allows it, and
 * each report sends the tracer path (TracerJsonBuilder) as one event while it is on.
 */
public class SkyReporter {
    private static volatile boolean initialized;

    public static void init(BaseApplication app) {
        SkyDataReport.getInstance().initDataSdk(app);
    }

    public static void setInitialized(boolean on) {
        initialized = on;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void reportEnterSubpage(BaseTracer tracer, List<BaseTracer> path) {
        send("enter_subpage", TracerJsonBuilder.toJson(tracer, path));
    }

    public static void reportEnterSearch(BaseTracer tracer, List<BaseTracer> path) {
        send("enter_search", TracerJsonBuilder.toJson(tracer, path));
    }

    public static void reportSimpleTrace(BaseTracer tracer, List<BaseTracer> path) {
        send("simple_trace", TracerJsonBuilder.toJson(tracer, path));
    }

    public static void reportDownloadApp(BaseTracer tracer, List<BaseTracer> path) {
        send("download_app", TracerJsonBuilder.toJson(tracer, path));
    }

    public static void report(BaseTracer tracer, List<BaseTracer> path) {
        send("trace", TracerJsonBuilder.toJson(tracer, path));
    }

    public static void reportInstallSuccess(String promoJson) {
        if (promoJson != null && promoJson.length() > 0) send("install_success", promoJson);
    }

    private static void send(String event, String json) {
        if (!initialized) return;
        EventInfo info = new EventInfo(event, event, "tracer");
        info.setEventData(json);
        SkyDataReport.getInstance().sendEvent(info);
    }
}
