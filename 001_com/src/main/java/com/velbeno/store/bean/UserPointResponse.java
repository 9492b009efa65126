/*
 * Server reply carrying a user's point balance and user name, read from keys userPoint and
 * userName.
 */
package com.velbeno.store.bean;

import com.google.gson.annotations.SerializedName;

public class UserPointResponse extends BaseResponse {

    @SerializedName("userPoint")
    private int userPoint;

    @SerializedName("userName")
    private String userName;
    
    public int getUserPoint() {
        return this.userPoint;
    }

    public String getUserName() {
        return userName;
    }
}
