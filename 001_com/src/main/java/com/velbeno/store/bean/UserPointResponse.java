package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

public class UserPointResponse extends BaseResponse {

    /**
     * Read from the top-level "userPoint" key. It is 0 when the key is missing.
     */
    @SerializedName("userPoint")
    private int userPoint;
    
    public int getUserPoint() {
        return this.userPoint;
    }
}
