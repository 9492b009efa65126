/*
 * Server reply adding an integer sign status, read from key signStatus, to status and message.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

public class SignStatusResponse extends BaseResponse {

    @SerializedName("signStatus")
    private int signStatus;
    
    public int getSignStatus() {
        return this.signStatus;
    }
}
