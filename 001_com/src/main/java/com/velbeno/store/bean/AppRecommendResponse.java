/*
 * Server reply whose data object carries an app list under appList; the list is null if that key
 * is missing.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppRecommendResponse extends BaseResponse {

    @SerializedName("data")
    private AppRecommendData data;
    
    public AppRecommendData getData() {
        return data;
    }
    
    
    public static class AppRecommendData {

        @SerializedName("appList")
        private ArrayList<AppInfo> appList;

        public ArrayList<AppInfo> getAppList() {
            return appList;
        }

    }
}
