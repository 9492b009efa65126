/*
 * Keeps the whole parsed activation response for getObject. It stays null when BaseJsonLoader
 * rejects the response before handleResult runs.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.ActivationResponse;

public class ObjectLoader extends BaseJsonLoader<ActivationResponse> {
    private ActivationResponse object;

    public ActivationResponse getObject() {
        return object;
    }

    public ObjectLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(ActivationResponse bean) throws Exception {
        object = bean;
        return true;
    }
}
