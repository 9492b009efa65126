/*
 * Builds the GET that lists the history versions of one app, identified by the app ID and version
 * code passed at construction.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 获取应用历史版本
 * 
  */
public class ListHistoryVersionRequest extends BaseStoreRequest {
    
    private String appId;
    private String appVersionCode;

    public ListHistoryVersionRequest(Context mContext, ClientResponse response, String appId, String appVersionCode) {
        super(mContext, response);
        this.appId = appId;
        this.appVersionCode = appVersionCode;
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/appstore/api/bee/listHistoryVersion");
    }
    
    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();
        // Both are sent as the strings given, under the keys appid and appVersionCode, on top of
        // the base parameters; nothing here checks them for null or empty.
        params.put("appid", appId);
        params.put("appVersionCode", appVersionCode);
        return params;
    }

}
