/*
 * Server reply whose data object holds topic entries and a background image URL under backimage.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopicListResponse extends BaseResponse {

    @SerializedName("data")
    private TopicListData data;

    public TopicListData getData() {
        return data;
    }

    public static class TopicListData {

        /**
         * Despite the key name, the entries are parsed as TopicCategory.
         */
        @SerializedName("appList")
        private ArrayList<TopicCategory> appList;

        @SerializedName("backimage")
        private String backImage;

        public ArrayList<TopicCategory> getAppList() {
            return appList;
        }

        public String getBackImage() {
            return backImage;
        }
    }
}
