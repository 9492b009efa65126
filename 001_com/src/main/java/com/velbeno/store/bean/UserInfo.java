/*
 * User profile that is either parsed from a server reply (uid, userName, avatar, loginType,
 * userPoint) or rebuilt from values stored through UserPrefs.
 */
package com.velbeno.store.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.velbeno.store.utils.UserPrefs;

public class UserInfo extends BaseResponse {

    @SerializedName("uid")
    private String uid;

    @SerializedName("userName")
    private String userName;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("loginType")
    private String loginType;
    
    @SerializedName("userPoint")
    private int userPoint;
    
    /**
     * Builds a fresh instance from stored preferences; the inherited status and message keep their
     * defaults of 0 and null, and the points come from UserPrefs.getUserMibi.
     */
    public static UserInfo loadFromContext(Context context) {
        UserInfo info = new UserInfo();
        info.uid = UserPrefs.getUserUid(context);
        info.userName = UserPrefs.getUserName(context);
        info.loginType = UserPrefs.getLoginType(context);
        info.avatar = UserPrefs.getUserHead(context);
        info.userPoint = UserPrefs.getUserMibi(context);
        return info;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getUserPoint() {
        return userPoint;
    }

    /**
     * Only the point balance has a setter; the other fields stay as parsed or loaded.
     */
    public void setUserPoint(int userPoint) {
        this.userPoint = userPoint;
    }
    
}
