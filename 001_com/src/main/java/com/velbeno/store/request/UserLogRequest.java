/*
 * GET request for a user's log in an activity. It works like UserHistoryRequest, except that the
 * checksum covers only the device id, the time and the activity id, and no token is sent.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.HttpRequest;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.store.utils.UrlConfig;

public class UserLogRequest extends BaseStoreRequest {

    private String activityId;

    public UserLogRequest(Context context, ClientResponse response, String activityId) {
        super(context, response);
        this.activityId = activityId;
    }

    @Override
    protected HttpRequest.HttpMethod getMethod() {
        return HttpRequest.HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/lottery/api/tv/listUserLog");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        String deviceId = DeviceUtils.getDeviceId(context);
        // This timestamp is used in the checksum and also sent as t, so both carry the same value.
        String t = String.valueOf(System.currentTimeMillis());
        // checksum is the lower-cased second half of the hash of the joined values
        String checkStr = deviceId + "&" + t + "&" + activityId;
        String md5Str = HashUtils.hash(checkStr);
        // For example, a 32-character hash keeps its last 16 characters, and those are lower-cased
        // next.
        String checksum = md5Str.substring(md5Str.length() / 2);
        checksum = checksum.toLowerCase();
        // The parameters are added in a fixed order after the checksum has been computed.
        ArrayMap<String, String> params = super.getParams();
        params.put("activityId", activityId);
        params.put("deviceId", deviceId);
        params.put("t", t);
        params.put("checksum", checksum);

        return params;
    }

}
