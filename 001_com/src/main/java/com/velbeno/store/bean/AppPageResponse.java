/*
 * Paged server reply whose data object holds an app list and a total size.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppPageResponse extends BaseResponse {

    @SerializedName("data")
    private AppPageData data;

    public AppPageData getData() {
        return data;
    }

    public static class AppPageData {

        /**
         * Kept as a string, so a numeric total has to be parsed by the caller, unlike the int
         * totalSize of PagedAppResponse.
         */
        @SerializedName("totalSize")
        private String totalSize;

        @SerializedName("appList")
        private ArrayList<AppInfo> appList;

        public ArrayList<AppInfo> getAppList() {
            return appList;
        }

        public String getTotalSize() {
            return totalSize;
        }

    }

}
