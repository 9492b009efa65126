/*
 * GET request for recommended videos on the requestRecommendVod path of the search host; without a
 * getParams override it sends only the base languageItem parameter.
 */
package com.velbeno.store.request;

import android.content.Context;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

public class RecommendVodRequest extends BaseStoreRequest {

    public RecommendVodRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildSearchUrl("/sousou/api/requestRecommendVod");
    }

}
