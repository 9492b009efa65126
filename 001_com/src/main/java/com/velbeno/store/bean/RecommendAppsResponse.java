/*
 * Server reply whose data object carries recommended apps under the lowercase key recommendapps,
 * parsed as AppInfo entries; the list is null when the key is absent.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecommendAppsResponse extends BaseResponse {
    
    @SerializedName("data")
    private RecommendAppsData data;
    
    public RecommendAppsData getData() {
        return this.data;
    }

    public static class RecommendAppsData {
        
        @SerializedName("recommendapps")
        private ArrayList<AppInfo> recommendApps;
        
        public ArrayList<AppInfo> getRecommendApps() {
            return recommendApps;
        }
    }
}
