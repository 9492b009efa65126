/*
 * Keeps the whole parsed activity response for getProfile. It stays null if BaseJsonLoader rejects
 * the response.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.ActivityResponse;

public class ProfileLoader extends BaseJsonLoader<ActivityResponse> {
    private ActivityResponse profile;

    public ActivityResponse getProfile() {
        return profile;
    }

    public ProfileLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(ActivityResponse bean) throws Exception {
        profile = bean;
        return true;
    }
}
