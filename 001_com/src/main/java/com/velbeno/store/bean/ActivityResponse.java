/*
 * Server reply holding a list of activity items, a background string and an activity type, which
 * Gson reads from the keys activityList, background and activityType.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityResponse extends BaseResponse {
    
    @SerializedName("activityList")
    private List<ActivityItem> activities;
    
    @SerializedName("background")
    private String background;
    
    @SerializedName("activityType")
    private String activityType;
    
    @SerializedName("data")
    public List<ActivityItem> getActivities() {
        return this.activities;
    }
    
    public String getBackground() {
        return this.background;
    }
    
    public String getActivityType() {
        return this.activityType;
    }
}
