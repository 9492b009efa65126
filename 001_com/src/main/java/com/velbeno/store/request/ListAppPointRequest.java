/*
 * Builds the GET that lists app points for this device, adding the device ID to the base
 * parameters.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 获取积分请求
 * 
  */
public class ListAppPointRequest extends BaseStoreRequest {
    
    public ListAppPointRequest(Context mContext, ClientResponse response) {
        super(mContext, response);
    }
    
    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/appstore/api/bee/listAppPoint");
    }
    
    @Override
    protected ArrayMap<String, String> getParams() {
        String deviceId = DeviceUtils.getDeviceId(mContext);
        ArrayMap<String, String> params = super.getParams();
        // The key is all lower-case deviceid, unlike the deviceId key in the other requests here
        // that send a device ID.
        params.put("deviceid", deviceId);
        return params;
    }
    
}
