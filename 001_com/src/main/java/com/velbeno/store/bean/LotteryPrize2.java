/*
 * Gson model of one prize that orders by createTime: compareTo forwards to compareCreateTime, so
 * sorting a list of prizes puts the smallest createTime first.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 抽奖奖品
 */
public class LotteryPrize2 implements Comparable {
    @SerializedName("prizeName")
    private String prizeName;
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("floatImg")
    private String floatImg;
    @SerializedName("description")
    private String description;

    @Override
    public int compareTo(Object another) {
        return compareCreateTime((LotteryPrize2) another);
    }

    public String getPrizeName() {
        return prizeName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFloatImg() {
        return floatImg;
    }

    public String getDescription() {
        return description;
    }

    public int compareCreateTime(LotteryPrize2 another) {
        // A null prize counts as createTime 0: a createTime of 5 against null gives 1, and against
        // a createTime of 7 gives -1.
        if (another == null) {
            return Long.valueOf(createTime).compareTo(Long.valueOf(0L));
        }

        return Long.valueOf(createTime).compareTo(Long.valueOf(another.createTime));
    }
}
