/*
 * Keeps the whole parsed user-status response for getBanner. It stays null when BaseJsonLoader
 * rejects the response before handleResult runs.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.UserStatusResponse;

public class BannerLoader extends BaseJsonLoader<UserStatusResponse> {
    private UserStatusResponse banner;

    public UserStatusResponse getBanner() {
        return banner;
    }

    public BannerLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(UserStatusResponse result) throws Exception {
        banner = result;
        return true;
    }
}
