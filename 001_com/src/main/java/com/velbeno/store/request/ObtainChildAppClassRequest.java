/*
 * Builds the GET for the child classes of one class, sending the class ID and a language value on
 * top of the base parameters.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 获取子分类列表
 * 
  */
public class ObtainChildAppClassRequest extends BaseStoreRequest {

    private String classId;
    /**
     * Initialised to zh here and sent as languageItem.
     */
    private String language = "zh";

    public ObtainChildAppClassRequest(Context mContext, ClientResponse response, String language, String classId) {
        super(mContext, response);

        this.classId = classId;

    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("/appstore/api/bee/obtainChildAppClass");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();
        params.put("languageItem", language);
        // Unlike the class-page request, this key is the camel-case classId.
        params.put("classId", classId);
        return params;
    }

}
