/*
 * GET request that queries the user's state on the queryUserState path of the www host, sending
 * the device id and the token from NetworkUtils.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.utils.UrlConfig;

public class UserStateRequest extends BaseStoreRequest {

    public UserStateRequest(Context context, ClientResponse response) {
        super(context, response);
        // Turns caching off for this request, so its result is not reused from a cache.
        setCacheable(false);
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildWwwUrl("/beeStoreUser/client/queryUserState");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        String token = NetworkUtils.getToken(context);

        ArrayMap<String, String> params = super.getParams();
        // The key here is deviceID, spelled differently from the deviceId key used by other
        // requests.
        params.put("deviceID", DeviceUtils.getDeviceId(context));
        params.put("token", token);

        return params;
    }
}
