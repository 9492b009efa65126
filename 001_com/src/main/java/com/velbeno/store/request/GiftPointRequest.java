/*
 * GET request to the giftPointBySign path on the main server. It adds the user token and the
 * device id to the base parameters.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.HttpRequest;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.utils.UrlConfig;

public class GiftPointRequest extends BaseStoreRequest {

    public GiftPointRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    @Override
    protected HttpRequest.HttpMethod getMethod() {
        return HttpRequest.HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/beeStoreUser/client/giftPointBySign");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // Both values are read each time getParams runs, so the current token is the one sent.
        String deviceId = DeviceUtils.getDeviceId(context);
        String token = NetworkUtils.getToken(context);

        ArrayMap<String, String> params = super.getParams();
        params.put("token", token);
        params.put("deviceId", deviceId);

        return params;
    }

}
