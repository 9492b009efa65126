/*
 * Paged server reply whose data object holds an app list and a total size.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PagedAppResponse extends BaseResponse {

    @SerializedName("data")
    private PagedAppData data;

    public PagedAppData getData() {
        return data;
    }
    
    public static class PagedAppData {

        /**
         * Parsed as an int and left at 0 when the key is absent.
         */
        @SerializedName("totalSize")
        private int totalSize;

        @SerializedName("appList")
        private ArrayList<AppInfo> appList;

        public ArrayList<AppInfo> getAppList() {
            return appList;
        }

        public int getTotalSize() {
            return totalSize;
        }

    }
}
