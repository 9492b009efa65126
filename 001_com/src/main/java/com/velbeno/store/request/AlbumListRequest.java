/*
 * GET request for an album's app list: the constructor's album id goes out as albumid, added to
 * the base parameters, on the obtainAlbumList path of the main host.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

public class AlbumListRequest extends BaseStoreRequest {

    private String albumId;
    public AlbumListRequest(Context context, ClientResponse response, String albumId) {
        super(context, response);
        this.albumId = albumId;
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildMainUrl("/appstore/api/obtainAlbumList");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // Taking the base map first keeps languageItem; the id is added after it, so a null id
        // still appears in the map.
        ArrayMap<String, String> params = super.getParams();
        params.put("albumid", albumId);
        return params;
    }

}
