/*
 * GET request that syncs the logout state of this device: it sends the device id, a timestamp and
 * a checksum of the two to the syncUserLogoutState path of the www host.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.store.utils.UrlConfig;

public class SyncLogoutRequest extends BaseStoreRequest {

    public SyncLogoutRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildWwwUrl("/beeStoreUser/client/syncUserLogoutState");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();

        String deviceId = DeviceUtils.getDeviceId(context);
        // The same timestamp is sent as t and used in the checksum.
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("deviceId", deviceId);
        params.put("t", timestamp);

        String checksum = computeChecksum(deviceId, timestamp);
        params.put("checkSum", checksum);

        return params;
    }

    private String computeChecksum(String deviceId, String timestamp) {
        StringBuilder checkSumstr = new StringBuilder();
        // Only the first half of deviceId&t=timestamp is hashed: a 16-character id and a 13-digit
        // time make 32 characters, so just the id's 16 characters are hashed; the result keeps the
        // second half of the lowercased hash.
        checkSumstr.append(deviceId).append("&t=").append(timestamp);

        String checkSum = HashUtils.hash(checkSumstr.toString()
                .substring(0, checkSumstr.length() / 2));
        checkSum = checkSum.toLowerCase();

        return checkSum = checkSum.substring(checkSum.length() / 2);
    }
}
