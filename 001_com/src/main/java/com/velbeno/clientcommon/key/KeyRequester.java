package com.velbeno.clientcommon.key;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.velbeno.clientcommon.AppConfig;
import com.velbeno.clientcommon.config.ConfigStore;
import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.HttpManager;
import com.velbeno.clientcommon.util.ParamUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the configured key for this device from the key host and saves it; the time of the
 * fetch goes to "item_custom_vod_key_strategy", which KeyService reads.
 */
public class KeyRequester {
    private final Context context;
    private final KeyStorage storage;
    private final String host;
    private AppConfig config = AppConfig.getConfig();

    public KeyRequester(Context context, KeyStorage storage, String host) {
        this.context = context;
        this.storage = storage;
        this.host = host;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public void request() {
        HttpURLConnection conn = null;
        try {
            String url = ParamUtils.buildUrl(host, "/key/api/getKey") + "?name=" + Uri.encode(config.keyName)
                    + "&deviceId=" + Uri.encode(DeviceUtils.getDeviceId(context));
            conn = HttpManager.getInstance().getClient().open(new URL(url));
            JSONObject answer = new JSONObject(ParamUtils.readStream(conn.getInputStream()));
            if (answer.optInt("status", -1) == 0) {
                storage.save(config.keyName, answer.getString("key"));
                ConfigStore.getInstance(context).putValue(3, "item_custom_vod_key_strategy", System.currentTimeMillis());
            }
        } catch (Exception e) {
            Log.w("KeyRequester", "key request failed: " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
