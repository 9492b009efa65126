/*
 * Loads a lottery result, the prize and the user's point total, from the prize and userPoint JSON
 * keys of its own response type.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velbeno.store.bean.BaseResponse;
import com.velbeno.store.bean.LotteryPrize;

public class LotteryLoader extends BaseJsonLoader<LotteryLoader.LotteryResult> {
    private LotteryResult lotteryResult;

    public LotteryPrize getPrize() {
        return lotteryResult == null ? null : lotteryResult.prize;
    }

    public int getUserPoint() {
        // -1 means no result was stored, for example after status 1. A stored response without
        // userPoint yields 0.
        return lotteryResult == null ? -1 : lotteryResult.userPoint;
    }

    public LotteryLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(LotteryResult result) throws Exception {
        lotteryResult = result;
        return true;
    }

    static class LotteryResult extends BaseResponse {
        @SerializedName("prize")
        private LotteryPrize prize;
        @SerializedName("userPoint")
        private int userPoint;
    }
}
