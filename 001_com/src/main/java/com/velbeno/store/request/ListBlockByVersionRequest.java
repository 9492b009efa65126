/*
 * Builds the GET for category blocks by version. It sends a fixed version constant, plus the
 * cached home data version when there is one.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.utils.Constants;
import com.velbeno.store.utils.HomeDataCache;
import com.velbeno.store.utils.UrlConfig;

/**
 * 根据版本号 获取分类
 * 
  */
public class ListBlockByVersionRequest extends BaseStoreRequest {
    
    public ListBlockByVersionRequest(Context mContext, ClientResponse response) {
        super(mContext, response);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/welrevioUI/api/listBlockByVersion");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();

        params.put("version", Constants.STRING_TWO);

        // Read from HomeDataCache at each call; when ParamUtils.isEmpty reports it empty, the
        // homeVersion key is left out entirely rather than sent blank.
        String homeVersion = HomeDataCache.getCacheVersion(mContext);
        if (!ParamUtils.isEmpty(homeVersion)) {
            params.put("homeVersion", homeVersion);
        }
        return params;
    }

}
