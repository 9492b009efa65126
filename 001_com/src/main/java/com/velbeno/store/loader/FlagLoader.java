/*
 * Reduces a code response to one flag: success is true only when the response code is 0, and it
 * stays false before any response.
 */
package com.velbeno.store.loader;

import android.content.Context;

import com.velbeno.store.bean.CodeResponse;

public class FlagLoader extends BaseJsonLoader<CodeResponse> {

    private boolean success;

    public FlagLoader(Context context) {
        super(context);
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected boolean handleResult(CodeResponse response) throws Exception {
        success = response.getCode() == 0;
        return true;
    }
}
