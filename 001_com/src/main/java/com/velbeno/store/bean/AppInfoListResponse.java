/*
 * Server reply whose data key is a flat list of AppInfo entries, null when the key is absent.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppInfoListResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<AppInfo> data;

    public ArrayList<AppInfo> getData() {
        return data;
    }

}
