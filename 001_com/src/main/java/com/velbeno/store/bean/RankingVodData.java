package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One column of the video ranking; columns sort by "sort", ascending.
 */
public class RankingVodData implements RankingList, Comparable<RankingVodData> {

    @SerializedName("sort")
    private int sort;

    @SerializedName("headUrl")
    private String headUrl;

    @SerializedName("list")
    private List<ListEntry> items;

    @Override
    public String getRankingHeadUrl() {
        return headUrl;
    }

    @Override
    public List<? extends RankingItem> getRankingItemList() {
        return items;
    }

    @Override
    public int compareTo(RankingVodData another) {
        return sort < another.sort ? -1 : (sort == another.sort ? 0 : 1);
    }
}
