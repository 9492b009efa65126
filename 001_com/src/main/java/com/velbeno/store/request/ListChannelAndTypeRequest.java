/*
 * Builds the GET for the channel-and-type list; only the method and path are overridden, so its
 * query parameters come from the inherited getParams.
 */
package com.velbeno.store.request;

import android.content.Context;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 电台
 * 
  */
public class ListChannelAndTypeRequest extends BaseStoreRequest {

	public ListChannelAndTypeRequest(Context mContext, ClientResponse response) {
		super(mContext, response);
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getPath() {
		return UrlConfig.buildMainUrl("http://www.appshop.example/fmlive/api/channel/listChannelAndType");
	}

}
