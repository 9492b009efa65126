/*
 * GET request for one album's detail: the album id given to the constructor is sent as the albumid
 * parameter, on top of the base parameters, to the obtainAlbumDetail path of the main host.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

public class AlbumDetailByIdRequest extends BaseStoreRequest {

    private String albumId;
    public AlbumDetailByIdRequest(Context context, ClientResponse response, String albumId) {
        super(context, response);
        this.albumId = albumId;
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildMainUrl("/appstore/api/obtainAlbumDetail");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // Starts from the base map so languageItem is kept, then adds the id; a null id is stored
        // in the map as null.
        ArrayMap<String, String> params = super.getParams();
        params.put("albumid", albumId);
        return params;
    }

}
