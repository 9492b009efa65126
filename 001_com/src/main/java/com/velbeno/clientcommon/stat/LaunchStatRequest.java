package com.velbeno.clientcommon.stat;

import android.content.Context;

import com.velbeno.clientcommon.http.BaseRequest;
import com.velbeno.clientcommon.util.ParamUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one app-launch record (package, version, network type 0 ethernet / 1 wifi / 2 mobile, the
 * terminal model, time). A record that is not taken waits in the StatStore for the periodic upload.
 */
public class LaunchStatRequest extends BaseRequest {
    static final String HOST = "stat.appshop.example";
    private final JSONObject record = new JSONObject();

    public LaunchStatRequest(Context context, LaunchStatResult result, int networkType, String terminalVersion) {
        super(context, result);
        try {
            record.put("packageName", context.getPackageName());
            record.put("versionCode", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            record.put("networkType", networkType);
            record.put("terminalVersion", terminalVersion);
            record.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            // the record keeps the fields set so far
        }
    }

    @Override
    protected Enum<?> getMethod() {
        return Method.POST;
    }

    @Override
    protected String getUrl() {
        return ParamUtils.buildUrl(HOST, "/stat/api/launchStat");
    }

    @Override
    protected byte[] getBody() {
        return new JSONArray().put(record).toString().getBytes();
    }

    @Override
    protected void onRequestFailed() {
        super.onRequestFailed();
        StatStore.getInstance(context).add(record);
    }
}
