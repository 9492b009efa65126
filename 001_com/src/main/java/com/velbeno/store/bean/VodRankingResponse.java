/*
 * Server reply whose list key is read as a list of RankingVodData entries.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VodRankingResponse extends BaseResponse {

    @SerializedName("list")
    private List<RankingVodData> vodList;

    public List<RankingVodData> getVodList() {
        return vodList;
    }
}
