/*
 * Turns a sign-status response into one check: isValid is true when the status equals 1, and also
 * when no response has been stored.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.SignStatusResponse;

public class ResultLoader extends BaseJsonLoader<SignStatusResponse> {

    private SignStatusResponse data;

    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean handleResult(SignStatusResponse response) throws Exception {
        this.data = response;
        return true;
    }

    public boolean isValid() {
        return data == null || data.getSignStatus() == 1;
    }
}
