/*
 * Builds the GET that uploads an active app for an activity. Callers fill the four fields through
 * setParams before the parameters are built. getParams then adds the token, device ID and a
 * timestamp, and signs them with a checksum.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.utils.UrlConfig;

/**
 *应用上传
 *
  */
public class UploadActiveAppRequest extends BaseStoreRequest {
	
	private String appId;
	private String packageName;
	private String nickName;
	private String activityId;

	public UploadActiveAppRequest(Context mContext, ClientResponse response) {
		super(mContext, response);
	}
	
	/**
	 * Must run before getParams; any field left unset stays null, and StringBuilder puts the text
	 * null into the checksum input.
	 */
	public void setParams(String appId, String packageName, String nickName, String activityId){
		this.appId = appId;
		this.packageName = packageName;
		this.nickName = nickName;
		this.activityId = activityId;
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getPath() {
		return UrlConfig.buildMainUrl("/lottery/api/tv/uploadActiveApp");
	}
	
	@Override
	protected ArrayMap<String, String> getParams(){

		String uuidStr = NetworkUtils.getToken(mContext);
		String deviceId = DeviceUtils.getDeviceId(mContext);
		String t = String.valueOf(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		// The hashed order is appId&packageName&deviceId&t&token&nickName; activityId is sent but
		// is not part of the checksum.
		sb.append(appId).append("&").append(packageName).append("&")
			.append(deviceId).append("&").append(t).append("&")
			.append(uuidStr).append("&").append(nickName);
		String checksum = HashUtils.hash(sb.toString());
		// Keeps the lower-cased second half, for example 16 of 32 characters.
		checksum = checksum.substring(checksum.length() / 2).toLowerCase();
		
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("activityId", activityId);
        params.put("token", uuidStr);
        params.put("appId", appId);
        params.put("nickName", nickName);
        params.put("packageName", packageName);
        params.put("deviceId", deviceId);
        params.put("t", t);
        params.put("checksum", checksum);
		return params;
	}
}
