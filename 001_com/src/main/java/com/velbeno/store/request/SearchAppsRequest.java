/*
 * GET request for a page of app search results. The paging offset, page size and label come from
 * the PageCursor given to the constructor and are added to the base parameters.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.http.HttpRequest;
import com.velbeno.store.bean.PageCursor;
import com.velbeno.store.utils.UrlConfig;

public class SearchAppsRequest extends BaseStoreRequest {

    /**
     * Must be non-null by the time getParams runs, since it is dereferenced there.
     */
    private PageCursor searchParams;

    public SearchAppsRequest(Context context,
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
        return UrlConfig.buildMainUrl("/appstore/api/obtainSearchApps");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();
        // For example, offset 20 and page size 10 are sent as startIndex "20" and count "10", and
        // the label is sent as firstLevel.
        params.put("startIndex", Integer.toString(searchParams.getOffset()));
        params.put("count", Integer.toString(searchParams.getPageSize()));
        params.put("firstLevel", searchParams.getLabel());

        return params;
    }
}
