/*
 * Builds the GET that fetches login information for this device, adding the device ID and a UUID
 * from UserPrefs to the base parameters.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;
import com.velbeno.store.utils.UserPrefs;

/**
 * 获取登录信息
 * 
  */
public class LoginInfoRequest extends BaseStoreRequest {

    public LoginInfoRequest(Context mContext, ClientResponse response) {
        super(mContext, response);
        // Passes false to setSignRequired, as the device login and logout requests do.
        setSignRequired(false);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildWwwUrl("/beeStoreUser/client/loginInfo.action");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();
        params.put("deviceId", DeviceUtils.getDeviceId(mContext));
        // getOrCreateUuid is called on each getParams, so the UserPrefs value is read, or created
        // first, at request time.
        params.put("uuid", UserPrefs.getOrCreateUuid(mContext));
        return params;
    }

}
