/*
 * Builds the GET that logs the device out, sending its device ID and the stored token.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.utils.UrlConfig;

/**
 * 注销请求
 * 
  */
public class DeviceLogoutRequest extends BaseStoreRequest {

	public DeviceLogoutRequest(Context mContext, ClientResponse response) {
		super(mContext, response);
		// Passes false to setSignRequired, matching the device login request.
		setSignRequired(false);
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getPath() {
		return UrlConfig.buildWwwUrl("/beeStoreUser/client/deviceLogout");
	}

	@Override
	protected ArrayMap<String, String> getParams() {
		
		// Both values are read each time getParams runs rather than at construction, so a token
		// saved after this object was created is still sent; the map is new, not from
		// super.getParams().
		String token = NetworkUtils.getToken(mContext);
		String deviceId = DeviceUtils.getDeviceId(mContext);
	    ArrayMap<String, String> params = new ArrayMap<String, String>();

		params.put("deviceId", deviceId);
	    params.put("token", token);
		return params;
	}

}
