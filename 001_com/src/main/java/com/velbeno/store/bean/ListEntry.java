package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One video in a search result or a video ranking.
 */
public class ListEntry implements RankingItem {

    @SerializedName("name")
    private String name;

    @SerializedName("img")
    private String imageUrl;

    @SerializedName("videoId")
    private String videoId;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoId() {
        return videoId;
    }
}
