/*
 * Builds the GET that logs a device in with a token passed at construction, sending only the
 * device ID and that token.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 登录请求
 * 
  */
public class DeviceLoginRequest extends BaseStoreRequest {

	private String token;

	public DeviceLoginRequest(Context mContext, ClientResponse response, String token) {
		super(mContext, response);
		// Runs before the token is stored and passes false to setSignRequired, as the logout and
		// login-info requests also do.
		setSignRequired(false);
		this.token = token;
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getPath() {
		return UrlConfig.buildWwwUrl("/beeStoreUser/client/deviceLogin");
	}
	
	@Override
	protected ArrayMap<String, String> getParams() {
		// A fresh map is used instead of super.getParams(), so no base parameters are included.
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("deviceId", DeviceUtils.getDeviceId(mContext));
		params.put("token", token);
		return params;
	}

}
