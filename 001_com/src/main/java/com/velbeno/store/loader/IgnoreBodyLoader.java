/*
 * Reports every response as parsed successfully without reading any of the body.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.clientcommon.http.ClientResponse;

import java.io.InputStream;

public class IgnoreBodyLoader extends ClientResponse {

    public IgnoreBodyLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean parseResponse(InputStream input) throws Exception {
        return true;
    }

}
