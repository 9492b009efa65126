/*
 * Builds the GET for this device's sign status, adding the stored token and the device ID to the
 * base parameters.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.utils.UrlConfig;

/**
 * 获取激活状态请求
 * 
  */
public class SignStatusRequest extends BaseStoreRequest {

	public SignStatusRequest(Context mContext, ClientResponse response) {
		super(mContext, response);

	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getPath() {
		return UrlConfig.buildMainUrl("/beeStoreUser/client/getSignStatus");
	}

	@Override
	protected ArrayMap<String, String> getParams() {
		String deviceId = DeviceUtils.getDeviceId(mContext);
		// Both are read when getParams runs, so the token current at that moment is sent, not one
		// from construction time.
		String token = NetworkUtils.getToken(mContext);
		ArrayMap<String, String> params = super.getParams();
		params.put("token", token);
		params.put("deviceId", deviceId);
		return params;
	}

}
