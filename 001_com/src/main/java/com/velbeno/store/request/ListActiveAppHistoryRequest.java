/*
 * Builds the GET that lists the active-app history of one activity, signed with a checksum over
 * the device ID, a timestamp and the activity ID.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.store.utils.UrlConfig;

/**
 * 获取活动应用历史记录
 * 
  */
public class ListActiveAppHistoryRequest extends BaseStoreRequest {
    
    private String activityId;

    public ListActiveAppHistoryRequest(Context mContext, ClientResponse response, String activityId) {
        super(mContext, response);
        this.activityId = activityId;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/lottery/api/tv/listActiveAppHistory");
    }
    

	@Override
	protected ArrayMap<String, String> getParams() {
		String deviceId = DeviceUtils.getDeviceId(mContext);
		String t = String.valueOf(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		// Fields join as deviceId&t&activityId; a null activityId is appended as the text null by
		// StringBuilder.
		sb.append(deviceId).append("&").append(t).append("&")
				.append(activityId);
		String checksum = HashUtils.hash(sb.toString());
		// Only the latter half of the hash is sent, lower-cased, so a 40-character hash would
		// leave 20.
		checksum = checksum.substring(checksum.length() / 2).toLowerCase();

		ArrayMap<String, String> params = super.getParams();
		params.put("activityId", activityId);
		params.put("deviceId", deviceId);
		params.put("t", t);
		params.put("checksum", checksum);
		return params;
	}

}
