package com.velbeno.clientcommon.stat;

import android.content.Context;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.util.ParamUtils;

import org.json.JSONArray;

/** Posts the stored stat records (a JSON array); the result removes them once taken. */
public class IntervalStatRequest extends BaseRequest {
    private final IntervalStatResult result;

    public IntervalStatRequest(Context context, IntervalStatResult result) {
        super(context, result);
        this.result = result;
    }

    @Override
    protected Enum<?> getMethod() {
        return Method.POST;
    }

    @Override
    protected String getUrl() {
        return ParamUtils.buildUrl(LaunchStatRequest.HOST, "/stat/api/intervalStat");
    }

    @Override
    protected byte[] getBody() {
        JSONArray records = StatStore.getInstance(context).records();
        result.sent = records.length();
        return records.toString().getBytes();
    }
}
