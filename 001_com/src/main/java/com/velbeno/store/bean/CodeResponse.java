/*
 * Server reply that adds an integer code, read from key code, to status and message.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

public class CodeResponse extends BaseResponse {
    
    @SerializedName("code")
    private int code;
    
    public int getCode() {
        return this.code;
    }
}
