package com.velbeno.clientcommon.stat;

import android.content.Context;

import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.ParamUtils;

import org.json.JSONObject;

import java.io.InputStream;

/** The stat server's answer: status 0 means the records were taken. */
abstract class StatResult extends ClientResponse {

    StatResult(Context context) {
        super(context);
    }

    @Override
    protected boolean parseResponse(InputStream input) throws Exception {
        JSONObject answer = new JSONObject(ParamUtils.readStream(input));
        status = answer.optInt("status", -1);
        message = answer.optString("msg");
        return status == 0;
    }
}
