/*
 * Stores the parsed background-image response as received; getBgImageData returns it, or null
 * until a response has been handled.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.BgImageData;

public class BgImageLoader extends BaseJsonLoader<BgImageData> {

    private BgImageData bgImageData;

    public BgImageLoader(Context context) {
        super(context);
    }

    public BgImageData getBgImageData() {
        return bgImageData;
    }

    @Override
    protected boolean handleResult(BgImageData bgImageData) throws Exception {
        this.bgImageData = bgImageData;
        return true;
    }
}
