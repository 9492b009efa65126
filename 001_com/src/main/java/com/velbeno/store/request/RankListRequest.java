/*
 * GET request for a ranking list on the obtainRankList path of the main host, with the rank type
 * given at construction sent as rankType.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

public class RankListRequest extends BaseStoreRequest {

    private String rankType;

    public RankListRequest(Context context, ClientResponse response, String rankType) {
        super(context, response);
        this.rankType = rankType;
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildMainUrl("/appstore/api/obtainRankList");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // Taking the base map first keeps languageItem; rankType is added unchecked, so null or
        // any other string passes through.
        ArrayMap<String, String> params = super.getParams();
        params.put("rankType", rankType);
        return params;
    }
}
