/*
 * GET request for the player URLs of one video: the constructor's video id is sent as videoId on
 * the requestPlayers path of the search host.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 访问视频播放器Url列表
 */

public class PlayersRequest extends BaseStoreRequest {

    private String videoId = null;

    public PlayersRequest(Context context, ClientResponse response, String videoId) {
        super(context, response);
        this.videoId = videoId;
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildSearchUrl("/sousou/api/requestPlayers");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // Adds videoId to the base map that already holds languageItem; a null id is stored as
        // null.
        ArrayMap<String, String> params = super.getParams();
        params.put("videoId", videoId);
        return params;
    }
}
