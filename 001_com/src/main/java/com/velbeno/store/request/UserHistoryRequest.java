/*
 * GET request for a user's history in an activity. It signs the activity id, token, device id and
 * current time with a checksum that is sent alongside them.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.HttpRequest;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.utils.UrlConfig;

public class UserHistoryRequest extends BaseStoreRequest {

    private String activityId;

    public UserHistoryRequest(Context context, ClientResponse response, String activityId) {
        super(context, response);
        this.activityId = activityId;
    }

    @Override
    protected HttpRequest.HttpMethod getMethod() {
        return HttpRequest.HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/lottery/api/tv/listUserHistory");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        String token = NetworkUtils.getToken(context);
        String deviceId = DeviceUtils.getDeviceId(context);
        // The same millisecond timestamp goes into both the checksum string and the t parameter,
        // so they must match.
        String t = String.valueOf(System.currentTimeMillis());

        // checksum is the lower-cased second half of the hash of the joined values
        String checkStr = deviceId + "&" + t + "&" + activityId + "&" + token;
        String md5Str = HashUtils.hash(checkStr);
        // With a 32-character hash, substring(16) keeps the last 16 characters, which are then
        // lower-cased.
        String checksum = md5Str.substring(md5Str.length() / 2);
        checksum = checksum.toLowerCase();

        // All values are computed before the base parameters are fetched, and they are added
        // afterwards.
        ArrayMap<String, String> params = super.getParams();
        params.put("activityId", activityId);
        params.put("token", token);
        params.put("deviceId", deviceId);
        params.put("t", t);
        params.put("checksum", checksum);

        return params;
    }

}
