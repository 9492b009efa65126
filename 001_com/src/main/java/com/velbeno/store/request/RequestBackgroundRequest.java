/*
 * Builds the GET for a background switch of a given type. Its URL comes from ParamUtils.buildUrl
 * with its own host and port instead of UrlConfig.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.ParamUtils;

/**
 * 背景切换
 * 
  *
 */
public class RequestBackgroundRequest extends BaseStoreRequest {

	private String type;
	
	public RequestBackgroundRequest(Context mContext, ClientResponse response, String type) {
		super(mContext, response);
		
		this.type = type;
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getPath() {
		return ParamUtils.buildUrl("meta.videohub.example:7855",
				"/activityApi/api/v1/requestBackground.action");
	}

	@Override
	protected ArrayMap<String, String> getParams() {
		// A fresh map, not super.getParams(), so only type and the fixed gameId 1 are set here;
		// getHeaders also returns null.
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("type", type);
		params.put("gameId", "1");
		return params;
	}
	
	@Override
	protected ArrayMap<String, String> getHeaders() {
		return null;
	}

	
}
