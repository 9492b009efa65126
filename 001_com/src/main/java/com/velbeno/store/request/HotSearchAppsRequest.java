/*
 * GET request for hot search apps on the obtainHotSearchApps path of the main host.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

public class HotSearchAppsRequest extends BaseStoreRequest {

    public HotSearchAppsRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildMainUrl("/appstore/api/obtainHotSearchApps");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // Returns null rather than super.getParams, so this class supplies no query parameters,
        // not even languageItem.
        return null;
    }
}
