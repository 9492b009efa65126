/*
 * GET request for video search results on the search server, which uses buildSearchUrl rather than
 * buildMainUrl. The PageCursor supplies paging and the keyword, and the SDK version and device id
 * are added to the base parameters.
 */
package com.velbeno.store.request;

import com.velbeno.clientcommon.util.ChannelUtil;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.HttpRequest;
import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.bean.PageCursor;
import com.velbeno.store.utils.UrlConfig;

public class SearchVodRequest extends BaseStoreRequest {

    private PageCursor searchParams = null;

    public SearchVodRequest(Context context,
                            ClientResponse response, PageCursor searchParams) {
        super(context, response);
        this.searchParams = searchParams;
    }

    @Override
    protected HttpRequest.HttpMethod getMethod() {
        return HttpRequest.HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        // Goes through buildSearchUrl, so the host differs from that of the other store requests.
        return UrlConfig.buildSearchUrl("/sousou/api/requestSearchVod");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();
        // For example, offset 40 and page size 20 are sent as start "40" and pageSize "20"; the
        // label becomes keyword.
        params.put("start", Integer.toString(searchParams.getOffset()));
        params.put("pageSize", Integer.toString(searchParams.getPageSize()));
        params.put("keyword", searchParams.getLabel());
        // Both values are read on each call, not when the request is built.
        params.put("sdkLevel", ChannelUtil.getSdkVersion());
        params.put("deviceID", DeviceUtils.getDeviceId(context));

        return params;
    }
}
