/*
 * Server reply carrying an integer code and, under data, a nested app detail object parsed with
 * its own fields.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

public class DataResponse extends BaseResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("data")
    private AppDetailInfo data;

    public int getCode() {
        return code;
    }

    public AppDetailInfo getData() {
        return data;
    }
}
