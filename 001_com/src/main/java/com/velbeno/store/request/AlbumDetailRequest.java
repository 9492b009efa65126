/*
 * GET request for album detail built from an AlbumDetailParams object: only its topicCode reaches
 * the query, sent as albumid next to the base languageItem parameter. The other fields of the
 * params object take part only in toString, which appends them after the text of
 * RequestParams.toString.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.bean.RequestParams;
import com.velbeno.store.utils.UrlConfig;

/**
 * 专题详情请求
 */
public class AlbumDetailRequest extends BaseStoreRequest {

    /**
     * Set once by the constructor and read by getParams, so a null params object makes getParams
     * throw NullPointerException.
     */
    protected AlbumDetailParams params = null;

    public static class AlbumDetailParams extends RequestParams {
        public String topicCode = null;
        public String topicId = null;
        public int sortItem = 1;
        public int seqItem = 0;
        public String deviceId = null;

        public void setTopicCode(String topicCode) {
            this.topicCode = topicCode;
        }

        @Override
        public String toString() {
            StringBuilder mbBuilder = new StringBuilder(super.toString());
            mbBuilder.append(", topicCode: ").append(topicCode);
            mbBuilder.append(", topicId: ").append(topicId);
            mbBuilder.append(", sortItem: ").append(sortItem);
            mbBuilder.append(", seqItem: ").append(seqItem);
            mbBuilder.append(", deviceId: ").append(deviceId);

            return mbBuilder.toString();
        }
    }

    public AlbumDetailRequest(Context context, ClientResponse response, AlbumDetailParams params) {
        super(context, response);
        this.params = params;
    }

    @Override
    protected BaseRequest.Method getMethod() {
        return BaseRequest.Method.GET;
    }

    @Override
    protected String getUrl() {
        return UrlConfig.buildMainUrl("/appstore/api/obtainAlbumDetail");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        // This local map shadows the field of the same name, so the field has to be reached
        // through this.params.
        ArrayMap<String, String> params = super.getParams();
        params.put("albumid", this.params.topicCode);

        return params;
    }
}
