/*
 * Keeps the parsed app-point response unchanged for getInfo, which returns null until handleResult
 * has stored one.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.AppPointResponse;

public class InfoLoader  extends BaseJsonLoader<AppPointResponse> {

    private AppPointResponse info;

    public AppPointResponse getInfo() {
        return info;
    }

    public InfoLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(AppPointResponse response) throws Exception {
        this.info = response;
        return true;
    }
}
