package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The feedback screen's contact info.
 */
public class ContentBean extends BaseResponse {

    @SerializedName("qqNumber")
    private String qqNumber;
    @SerializedName("bbsUrl")
    private String bbsUrl;
    @SerializedName("qrcodeUrl")
    private String qrcodeUrl;

    public String getQqNumber() {
        return qqNumber;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }
}
