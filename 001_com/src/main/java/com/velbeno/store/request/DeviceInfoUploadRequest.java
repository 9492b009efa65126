/*
 * GET request that uploads the device model and local IP address, together with a token derived
 * from both, to the uploadDeviceInfo path of the main host.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.store.remote.IpAddressUtils;
import com.velbeno.store.utils.UrlConfig;

public class DeviceInfoUploadRequest extends BaseStoreRequest {

    public DeviceInfoUploadRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildMainUrl("/app/api/uploadDeviceInfo");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();
        String localip = IpAddressUtils.getLocalIpAddress();
        params.put("localIp", localip);
        params.put("name", Build.MODEL);

        // The token is the last 16 characters of the hash of model plus "+" plus IP, lowercased; a
        // null IP enters the hash as the text null, and a hash shorter than 16 characters would
        // throw.
        String token = HashUtils.hash(Build.MODEL + "+" + localip);
        token = token.substring(token.length() - 16);
        token = token.toLowerCase();
        params.put("token", token);

        return params;
    }
}
