/*
 * Server reply whose data object wraps a list of apps.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppListResponse extends BaseResponse {

    @SerializedName("data")
    private AppListData data;

    public AppListData getData() {
        return data;
    }

    /**
     * Holds the list read from data.appList.
     */
    public class AppListData {

        @SerializedName("appList")
        private List<AppInfo> appList;

        public List<AppInfo> getAppList() {
            return appList;
        }

    }

}
