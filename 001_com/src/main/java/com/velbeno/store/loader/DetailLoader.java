/*
 * Stores the parsed user-point response as received; getData returns it, or null if no response
 * has been handled yet.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.UserPointResponse;

public class DetailLoader extends BaseJsonLoader<UserPointResponse> {

    private UserPointResponse data;

    public DetailLoader(Context context) {
        super(context);
    }

    public UserPointResponse getData() {
        return data;
    }

    @Override
    protected boolean handleResult(UserPointResponse response) throws Exception {
        this.data = response;
        return true;
    }
}
