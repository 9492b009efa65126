/*
 * Keeps the parsed content response unchanged and exposes it through getData, which returns null
 * until handleResult has run.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.ContentBean;

public class ContentLoader extends BaseJsonLoader<ContentBean> {


    private ContentBean data;

    public ContentLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(ContentBean data) throws Exception {
        this.data = data;
        return true;
    }

    public ContentBean getData() {
        return data;
    }
}
