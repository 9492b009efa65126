/*
 * Builds the GET for the start-up page information, setting only the method and path.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 启动页
 * 
  *
 */
public class ObtainStartInfoRequest extends BaseStoreRequest {

	public ObtainStartInfoRequest(Context mContext, ClientResponse response) {
		super(mContext, response);

	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getPath() {
		return UrlConfig.buildMainUrl("/appstore/api/bee/obtainStartInfo");
	}

	/**
	 * Returns null rather than extending super.getParams(), so this class adds no query
	 * parameters.
	 */
	@Override
	protected ArrayMap<String, String> getParams() {
		return null;
	}

}
