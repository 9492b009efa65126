/*
 * Parses the response directly into UserInfo, which as a BaseResponse also carries status and
 * message, and keeps it for getUser.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.UserInfo;

public class UserLoader extends BaseJsonLoader<UserInfo> {
    private UserInfo user;

    public UserInfo getUser() {
        return user;
    }

    public UserLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(UserInfo result) throws Exception {
        user = result;
        return true;
    }

}
