/*
 * GET request that draws a lottery prize: setTokenAndActivityId must be called first, then
 * getParams signs the device id, a fresh timestamp, the activity id and the token into a checksum
 * sent along with them.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.store.utils.UrlConfig;

public class LotteryDrawRequest extends BaseStoreRequest {
    private String token;
    private String activityId;

    public LotteryDrawRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    public void setTokenAndActivityId(String token, String activityId) {
        this.token = token;
        this.activityId = activityId;
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildMainUrl("/lottery/api/tv/drawLottery");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        String deviceId = DeviceUtils.getDeviceId(context);
        // One timestamp string goes both into the checksum and into the t parameter, so the two
        // match.
        String timestamp = String.valueOf(System.currentTimeMillis());

        StringBuilder checkSumString = new StringBuilder();
        // The checksum input is deviceId&timestamp&activityId&token, in that order. Changing the
        // order changes the checksum.
        checkSumString.append(deviceId).append("&").append(timestamp).append("&").append(activityId).append("&").append(token);

        String checkSum = HashUtils.hash(checkSumString.toString());
        // Keeps the second half of the hash, then lowercases it: a 32-character hash gives its
        // last 16 characters. A null token or activity id is hashed as the text null.
        checkSum = checkSum.substring(checkSum.length() / 2);
        checkSum = checkSum.toLowerCase();

        // Taking the base map keeps languageItem; the signed values are added to it.
        ArrayMap<String, String> params = super.getParams();
        params.put("token", token);
        params.put("activityId", activityId);
        params.put("deviceId", deviceId);
        params.put("t", timestamp);
        params.put("checksum", checkSum);

        return params;
    }
}
