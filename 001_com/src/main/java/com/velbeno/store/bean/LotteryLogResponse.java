/*
 * Gson response holding the user draw log, a list of entries that each pair a nickname with the
 * name of the prize won.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LotteryLogResponse extends BaseResponse {
    @SerializedName("userLogList")
    private List<LotteryLog> userLogList;

    /**
     * Null when the JSON has no userLogList key, since Gson leaves fields that are missing from
     * the input unset.
     */
    public List<LotteryLog> getUserLogList() {
        return userLogList;
    }

    public static class LotteryLog {
        @SerializedName("nickName")
        private String nickName;
        @SerializedName("prizeName")
        private String prizeName;

        public String getNickName() {
            return nickName;
        }

        public String getPrizeName() {
            return prizeName;
        }
    }
}
