/*
 * Builds the GET for a page of apps under one tag, sending the tag ID, start index, count and an
 * ordering flag on top of the base parameters. It matches the class-based page request except for
 * its path and ID key.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.store.utils.UrlConfig;

/**
 * 获取应用列表
 * 
  */
public class ObtainAppsByTagRequest extends BaseStoreRequest {
    
    private String tagId;
    private int sequence;
    private String startIndex;
    private String count;

    public ObtainAppsByTagRequest(Context mContext, ClientResponse response, String tagId, int sequence,
            String startIndex, String count) {
        super(mContext, response);
        
        this.tagId = tagId;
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
        return UrlConfig.buildMainUrl("/appstore/api/bee/obtainAppsByTag");
    }
    
    @Override
    protected ArrayMap<String, String> getParams() {
        ArrayMap<String, String> params = super.getParams();
        // The tag ID goes out under the plain key id.
        params.put("id", tagId);
        params.put("startIndex", startIndex);
        params.put("count", count);

        // Sequence 0 maps to seqItem 0, and any other value, for example 3, maps to 1.
        if (sequence == 0) {
            params.put("seqItem", "0");
        } else {
            params.put("seqItem", "1");
        }
        return params;
    }

}
