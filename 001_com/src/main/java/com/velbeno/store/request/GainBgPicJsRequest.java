/*
 * Builds the GET for the background-picture data, setting only the method and path.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 获取背景图片
 * 
  */
public class GainBgPicJsRequest extends BaseStoreRequest {

	public GainBgPicJsRequest(Context mContext, ClientResponse response) {
		super(mContext, response);
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getPath() {
		return UrlConfig.buildMainUrl("/welrevioUI/api/gainBgPicJs");
	}
	
	/**
	 * Returns null rather than extending super.getParams(), so this class adds no query
	 * parameters.
	 */
	@Override
	protected ArrayMap<String, String> getParams(){
		return null;
	}

}
