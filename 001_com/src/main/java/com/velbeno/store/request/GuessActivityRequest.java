/*
 * GET request for the current guess activity, sent to a fixed host and port built by ParamUtils
 * rather than by UrlConfig.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.NetworkUtils;
import com.velbeno.clientcommon.util.ParamUtils;

public class GuessActivityRequest extends BaseStoreRequest {

    public GuessActivityRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return ParamUtils.buildUrl("meta.store.example:7855", "/activityApi/api/v1/requestGuessActivity");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // Builds its own map instead of calling super, so only clientType is sent and languageItem
        // is left out.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("clientType", "welrevio");
        return params;
    }

    @Override
    protected ArrayMap<String, String> getExtraHeaders() {
        // Sends the user token from NetworkUtils as an extra header; the map is new on every call.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("token", NetworkUtils.getToken(context));

        return map;
    }
}
