/*
 * Server reply whose data object holds a list of apps and a background image URL string.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppBannerResponse extends BaseResponse {

    @SerializedName("data")
    private AppBannerData data;

    public AppBannerData getData() {
        return data;
    }

    /**
     * Nested object read from the data key; either field stays null when its key is missing from
     * the JSON.
     */
    public static class AppBannerData {

        @SerializedName("appList")
        private ArrayList<AppInfo> appList;

        @SerializedName("backimage")
        private String backImage;

        public ArrayList<AppInfo> getAppList() {
            return appList;
        }

        public String getBackImage() {
            return backImage;
        }

    }

}
