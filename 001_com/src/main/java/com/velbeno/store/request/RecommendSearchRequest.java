/*
 * GET request for recommended search apps on the main server.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.HttpRequest;
import com.velbeno.store.utils.UrlConfig;

public class RecommendSearchRequest extends BaseStoreRequest {

    public RecommendSearchRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    @Override
    protected HttpRequest.HttpMethod getMethod() {
        return HttpRequest.HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/appstore/api/bee/obtainRecommendSearchApps");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // Returns null rather than extending super.getParams(), so none of the base parameters are
        // added here.
        return null;
    }
}
