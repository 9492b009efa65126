/*
 * Loads the home broadcast list through its own response type, which adds a broadcastList field to
 * BaseResponse.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velbeno.store.bean.BaseResponse;
import com.velbeno.store.bean.HomeBroadCast;

import java.util.ArrayList;

public class BroadcastLoader extends BaseJsonLoader<BroadcastLoader.BroadcastResult> {
    private BroadcastResult broadcast;

    public ArrayList<HomeBroadCast> getBroadcasts() {
        // Returns null before any result is stored, or when the JSON has no broadcastList.
        return broadcast == null ? null : broadcast.broadcastList;
    }

    public BroadcastLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(BroadcastResult result) throws Exception {
        broadcast = result;
        return true;
    }

    static class BroadcastResult extends BaseResponse {
        /**
         * Maps the JSON key broadcastList onto this field.
         */
        @SerializedName("broadcastList")
        ArrayList<HomeBroadCast> broadcastList;
    }
}
