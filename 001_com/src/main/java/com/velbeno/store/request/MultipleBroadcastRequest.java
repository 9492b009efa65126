/*
 * GET request for the broadcast message list on the listMultipleBroadcast.action path of the main
 * host; without a getParams override it sends only the base languageItem parameter.
 */
package com.velbeno.store.request;

import android.content.Context;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 获取广播消息
 */
public class MultipleBroadcastRequest extends BaseStoreRequest {

    public MultipleBroadcastRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildMainUrl("/welrevioUI/api/listMultipleBroadcast.action");
    }
}
