/*
 * One named ranking of apps that serves as a RankingList. Its items come from appList, but the
 * head URL is not read from the JSON and must be set by the caller.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankingGroup implements RankingList {

    @SerializedName("rankName")
    private String rankName;

    @SerializedName("appList")
    private List<AppInfo> rankingItems;

    private String headUrl;

    public String getRankName() {
        return rankName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    @Override
    public String getRankingHeadUrl() {
        return headUrl;
    }

    @Override
    public List<? extends RankingItem> getRankingItemList() {
        // Returns the AppInfo list typed as RankingItem, which compiles only because AppInfo
        // implements RankingItem.
        return rankingItems;
    }

}
