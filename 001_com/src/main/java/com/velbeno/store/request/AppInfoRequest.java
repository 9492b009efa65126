/*
 * GET request for one app's details on the obtainAppInfo path of the main host; the app id comes
 * from setAppId, not from the constructor.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

public class AppInfoRequest extends BaseStoreRequest{

    private String appId;
    public AppInfoRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    /**
     * Must be called before the request builds its parameters, or appid is put in the map as null.
     */
    public void setAppId(String appid){
        this.appId = appid;
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildMainUrl("/appstore/api/obtainAppInfo");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // Adds appid to the base map, which already holds languageItem.
        ArrayMap<String, String> params = super.getParams();
        params.put("appid", appId);
        return params;
    }
}
