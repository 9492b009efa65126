/*
 * Builds the GET for a page of apps in one class, sending the class ID, start index, count and an
 * ordering flag on top of the base parameters.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 界面内容
 * 
  */
public class ObtainAppsByClassRequest extends BaseStoreRequest {

	private String classId;
	private int sequence;
	private String startIndex;
	private String count;

	public ObtainAppsByClassRequest(Context mContext, ClientResponse response, String classId, int sequence,
			String startIndex, String count) {
		super(mContext, response);

		this.classId = classId;
		this.sequence = sequence;
		this.startIndex = startIndex;
		this.count = count;
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected String getPath() {
		return UrlConfig.buildMainUrl("/appstore/api/obtainAppsByClass");
	}

	@Override
	protected ArrayMap<String, String> getParams() {
		ArrayMap<String, String> params = super.getParams();
		// The class ID goes out under the lower-case key classid.
		params.put("classid", classId);
		params.put("startIndex", startIndex);
		params.put("count", count);

		// Only sequence 0 sends seqItem 0; every other value, such as 1, 2 or -1, sends 1.
		if (sequence == 0) {
			params.put("seqItem", "0");
		} else {
			params.put("seqItem", "1");
		}
		return params;
	}

}
