/*
 * GET request for information on several apps at once. The path comes from UrlConfig.buildMainUrl,
 * and the parameters are the base request's plus appIds.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.HttpRequest;
import com.velbeno.store.utils.UrlConfig;

public class BatchAppInfoRequest extends BaseStoreRequest {
    /**
     * Null until setAppIds is called, so it must be set before getParams runs; the string is sent
     * as given.
     */
    private String appIds;

    public BatchAppInfoRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    public void setAppIds(String appIds) {
        this.appIds = appIds;
    }

    @Override
    protected HttpRequest.HttpMethod getMethod() {
        return HttpRequest.HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/appstore/api/bee/getBatchAppInfo.action");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();
        params.put("appIds", appIds);

        return params;
    }
}
