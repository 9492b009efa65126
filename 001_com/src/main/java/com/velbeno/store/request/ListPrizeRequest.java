/*
 * Builds the GET that lists prizes for activity type 1, signed with a checksum over the device ID,
 * a timestamp and that type.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.store.utils.UrlConfig;

/**
 * 获取奖品列表
 * 
  */
public class ListPrizeRequest extends BaseStoreRequest {

    public ListPrizeRequest(Context mContext, ClientResponse response) {
        super(mContext, response);

    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/lottery/api/tv/listPrize");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        String deviceId = DeviceUtils.getDeviceId(mContext);
        String t = String.valueOf(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();
        // The trailing 1 is the same value sent as activityType below, so the hashed string is
        // deviceId&t&1.
        sb.append(deviceId).append("&").append(t).append("&").append("1");
        String checksum = HashUtils.hash(sb.toString());
        // Keeps the lower-cased second half of the hash; for a 32-character hash that is its last
        // 16 characters.
        checksum = checksum.substring(checksum.length() / 2).toLowerCase();

        ArrayMap<String, String> params = super.getParams();
        params.put("activityType", "1");
        params.put("deviceId", deviceId);
        params.put("t", t);
        params.put("checksum", checksum);
        return params;
    }

}
