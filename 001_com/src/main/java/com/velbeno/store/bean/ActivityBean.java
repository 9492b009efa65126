/*
 * Gson model of one activity as the server sends it: background picture, prize list, point cost,
 * description and a publish code that the two boolean getters read.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Activity信息
 */
public class ActivityBean {
    @SerializedName("id")
    private String id;
    @SerializedName("backgroundPic")
    private String backgroundPic;
    @SerializedName("prizeList")
    private List<LotteryPrize> prizeList;
    @SerializedName("costPoint")
    private int costPoint;
    @SerializedName("description")
    private String description;
    @SerializedName("publish")
    private int publish;//活动发布状态

    public String getId() {
        return id;
    }

    public String getBackgroundPic() {
        return backgroundPic;
    }

    public List<LotteryPrize> getPrizeList() {
        return prizeList;
    }

    public int getCostPoint() {
        return costPoint;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only a publish code of 0 counts as unpublished, and only 2 as published; a code such as 1
     * makes both this and isPublished return false.
     */
    public boolean isUnpublished() {
        return publish == 0;
    }

    public boolean isPublished() {
        return publish == 2;
    }
}
