/*
 * Server reply with an integer user status read from key userStatus.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

public class UserStatusResponse extends BaseResponse {
    
    @SerializedName("userStatus")
    private int userStatus;
    
    public boolean isNormalStatus() {
        // Status 0 or 1 counts as normal; any other value, such as 2 or -1, does not.
        return userStatus == 0 || userStatus == 1;
    }
}
