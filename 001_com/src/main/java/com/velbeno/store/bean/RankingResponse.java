/*
 * Server reply whose data object holds ranking groups under rankList and a background image URL
 * under backimage.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RankingResponse extends BaseResponse {

    @SerializedName("data")
    private RankingData data;

    public RankingData getData() {
        return data;
    }

    public static class RankingData {

        /**
         * Each group is parsed as a RankingGroup, so its head URL stays null until set.
         */
        @SerializedName("rankList")
        private ArrayList<RankingGroup> rankList;

        @SerializedName("backimage")
        private String backImage;

        public ArrayList<RankingGroup> getRankList() {
            return rankList;
        }

        public String getBackImage() {
            return backImage;
        }

    }

}
