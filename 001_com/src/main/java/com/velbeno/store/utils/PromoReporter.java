package com.velbeno.store.utils;

import android.text.TextUtils;

import com.zennetra.skydatasdk.SkyDataReport;
import com.zennetra.skydatasdk.model.EventInfo;

/**
 * Reports a finished download with the tracer path that led to it (the app's promo JSON, see
 * TracerJsonBuilder.toJsonWithAppInfo) through the data-report SDK.
 */
public class PromoReporter {

    public static void report(String promoJson) {
        if (TextUtils.isEmpty(promoJson)) return;
        EventInfo event = new EventInfo("download_success", "download_success", "promo");
        event.setEventData(promoJson);
        SkyDataReport.getInstance().sendEvent(event);
    }
}
