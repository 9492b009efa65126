/*
 * Describes a POST for client contact information. It extends BaseRequest directly rather than
 * BaseStoreRequest, and it returns null for both parameters and headers instead of supplying maps.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 获取联系信息
 * 
  * 
 */
public class ContactInfoRequest extends BaseRequest {

	public ContactInfoRequest(Context context, ClientResponse response) {
		super(context, response);

	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.POST;
	}

	@Override
	protected String getPath() {
		return UrlConfig.buildMainUrl("/welrevioUI/api/getContactInfoForClient");
	}

	@Override
	protected ArrayMap<String, String> getParams() {
		return null;
	}
	
	/**
	 * Headers are null as well, so this class supplies no header map.
	 */
	@Override
	protected ArrayMap<String, String> getHeaders() {
		return null;
	}

}
