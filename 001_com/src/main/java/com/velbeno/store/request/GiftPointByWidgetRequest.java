/*
 * Builds the GET that asks the server to award points for an active widget. getParams reads the
 * device ID and token, stamps the current time, and derives a checksum from those plus the widget
 * ID. It then sends all five values on top of the base parameters.
 */
package com.velbeno.store.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.HashUtils;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.store.utils.UrlConfig;

/**
 * 赠送积分
 * 
  */
public class GiftPointByWidgetRequest extends BaseStoreRequest{

	private String widgetId;
	
    public GiftPointByWidgetRequest(Context mContext, ClientResponse response, String widgetId) {
        super(mContext, response);
        this.widgetId = widgetId;
    }
    
    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/beeStoreUser/client/giftPointByActiveWidget");
    }
    
    /**
     * Suppresses the lint warning about toLowerCase() without an explicit Locale.
     */
    @SuppressLint("DefaultLocale")
	@Override
    protected ArrayMap<String, String> getParams() {
    	String deviceId = DeviceUtils.getDeviceId(mContext);
        String uuidStr = NetworkUtils.getToken(mContext);
        // Taken once so the same milliseconds value is both hashed and sent as t; each call to
        // getParams gives a new t and checksum.
        String  t = String.valueOf(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        builder.append(deviceId).append("&").append(t)
        	.append("&").append(widgetId).append("&").append(uuidStr);
        String checksum = HashUtils.hash(builder.toString());
        // Keeps the lower-cased second half of the hash: a 32-character hash keeps characters 16
        // through 31.
        checksum = checksum.substring(checksum.length() / 2).toLowerCase();
        
    	ArrayMap<String, String> params = super.getParams();
        params.put("widgetId", widgetId);
        params.put("deviceId", deviceId);
        params.put("checksum", checksum);
        params.put("t", t);
        params.put("token", uuidStr);
        return params;
    }

}
