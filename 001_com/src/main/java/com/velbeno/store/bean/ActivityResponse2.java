/*
 * Gson response that adds a single activity object, read from the activity key, to the fields
 * inherited from BaseResponse.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Activity信息
 */
public class ActivityResponse2 extends BaseResponse {
    @SerializedName("activity")
    private ActivityBean activity;

    public ActivityBean getActivity() {
        return activity;
    }
}
