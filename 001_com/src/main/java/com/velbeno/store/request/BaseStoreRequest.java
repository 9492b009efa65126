/*
 * Base for the store's HTTP requests, filling in the parts BaseRequest leaves open. It supplies
 * default query parameters holding only the language, no extra headers, a fixed set of client
 * identity headers built from ChannelUtil and DeviceUtils, analytics reporting and logging on
 * failure, and debug logging of each connection's final URL and headers. Subclasses choose the
 * method and URL and usually extend getParams by calling super first.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.ChannelUtil;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.utils.AnalyticsEvents;
import com.velbeno.store.utils.AppLog;
import com.velbeno.store.utils.UrlConfig;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public abstract class BaseStoreRequest extends BaseRequest {

    public BaseStoreRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // A fresh map is built on every call, so a subclass can add its own keys without affecting
        // other requests.
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("languageItem", UrlConfig.getLanguage());

        return params;
    }

    @Override
    protected ArrayMap<String, String> getExtraHeaders() {

        // Returns no extra headers; subclasses that send a token header override this.
        return null;
    }

    @Override
    protected void onRequestFailed() {
        super.onRequestFailed();

        // Reports the URL and HTTP status code to analytics, then logs them as the status code
        // followed directly by the URL.
        AnalyticsEvents.reportHttpError(BaseApplication.getInstance(), getUrl(), response.getResponseCode());
        AppLog.log(getClass().getName(), response.getResponseCode() + getUrl());
    }

    @Override
    protected void onConnectionCreated(HttpURLConnection connection) {
        super.onConnectionCreated(connection);

        // Runs only when AppLog is in debug mode; reading getRequestProperties works at this point
        // because HttpURLConnection throws IllegalStateException once it is connected.
        if (AppLog.isDebug()) {
            StringBuilder infoBuilder = new StringBuilder("Final URL:" + connection.getURL().toString());
            infoBuilder.append("\n").append("RequestMethod:").append(connection.getRequestMethod());
            Map<String, List<String>> headers = connection.getRequestProperties();
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                infoBuilder.append("\n").append(header.getKey()).append(":").append(header.getValue());
            }

            AppLog.log(getClass().getName(), infoBuilder.toString());
        }
    }

    @Override
    protected void buildHeaders() {
        // Replaces any earlier header map, so every build starts from an empty set.
        headers = new ArrayMap<>();
        String channel = ChannelUtil.getName(context);
        String appPackageName = ChannelUtil.getPackageName(context);
        String appVersion = ChannelUtil.getVersionName(context);
        // Falls back to the channel from ChannelUtil when getCustomerId returns null; the same
        // value then fills both X-Kds-channel and customerid.
        String customerId = getCustomerId();
        if (customerId == null)
            customerId = ChannelUtil.getChannel(context);

        String userAgent = ChannelUtil.buildUserAgent("kds", channel, appPackageName, appVersion,
                ParamUtils.getClientInfo());

        headers.put("User-Agent", userAgent);
        headers.put("X-Kds-name", channel);
        headers.put("X-Kds-pkg", appPackageName);
        headers.put("X-Kds-Ver", appVersion);
        headers.put("verCode",String.valueOf(ChannelUtil.getVersionCode(context)));
        headers.put("X-Kds-channel", customerId);
        headers.put("customerid", customerId);
        headers.put("storePackageName",appPackageName);
        headers.put("storeVersionCode",String.valueOf(ChannelUtil.getVersionCode(context)));
        headers.put("androidSDKVersion", ChannelUtil.getSdkVersion());
        headers.put("deviceid", DeviceUtils.getDeviceId(context));
        // The deviceTypeId value depends on an exact match of the package name with the literal
        // compared here; every other package name gets all.
        if (TextUtils.equals(appPackageName, "baofeng.market")) {
            headers.put("deviceTypeId", "baofengAll");//独立预装标识
        } else {
            headers.put("deviceTypeId", "all");//独立预装标识
        }
        headers.put("Accept-Encoding", "gzip,deflate,sdch");
    }

}
