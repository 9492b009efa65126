/*
 * Builds the GET that records a login for this device with a signed parameter set. getParams
 * writes appType, deviceId and time into a query-style string. buildSign splits it back into
 * pairs, orders them by key, joins them with dots, appends the key and returns the lower-case hex
 * MD5. That result is sent as sign next to the three plain values.
 */
package com.velbeno.store.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.velbeno.clientcommon.device.DeviceUtils;
import com.velbeno.clientcommon.http.ClientResponse;
import com.velbeno.clientcommon.util.TimeUtils;
import com.velbeno.store.utils.UrlConfig;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class LoginLogRequest extends BaseStoreRequest {

    public LoginLogRequest(Context context, ClientResponse response) {
        super(context, response);
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    protected String getPath() {
        return UrlConfig.buildMainUrl("http://stat.appshop.example/activationStat/api2.0/loginLog.action");
    }

    @Override
    protected ArrayMap<String, String> getParams() {
        String deviceId = DeviceUtils.getDeviceId(mContext);
        String appType = "1";
        String time = String.valueOf(TimeUtils.getTime(mContext));
        String signKey = "YOUR_SIGN_KEY";
        // The same three names and values go into the map below; buildSign hashes only this
        // string, so a key added to the map alone is not covered by sign.
        StringBuilder sign = new StringBuilder()
                .append("appType=").append(appType)
                .append("&")
                .append("deviceId=").append(deviceId)
                .append("&")
                .append("time=").append(time);
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("deviceId", deviceId);
        params.put("appType", appType);
        params.put("time", time);
        params.put("sign", buildSign(sign.toString(), signKey));
        return params;
    }

    // 按键名排序拼接 "key.value."，末尾追加密钥，取 MD5 的十六进制串
    private String buildSign(String query, String key) {
        // TreeMap orders by key, so for appType=1&deviceId=D&time=T the hashed text is
        // appType.1.deviceId.D.time.T. followed by the key.
        Map<String, String> map = new TreeMap<String, String>();
        String[] args = query.split("&");
        String[] kv;
        for (int i = 0; i < args.length; i++) {
            kv = args[i].split("=");
            map.put(kv[0], kv[1]);
        }
        StringBuilder signBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            signBuilder.append(entry.getKey()).append(".").append(entry.getValue()).append(".");
        }
        byte[] bs = md5Bytes(signBuilder.append(key).toString());
        return toHexString(bs);
    }

    private byte[] md5Bytes(String data) {
        byte[] digest = null;
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(data.getBytes("UTF-8"));
        } catch (Exception e) {
            // Any failure is printed and leaves digest null.
            e.printStackTrace();
        }
        return digest;
    }

    private String toHexString(byte[] digest) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, giving ff; a value below
            // 16 such as 10 gives a and is padded to 0a, so 16 MD5 bytes become 32 characters.
            String s = Integer.toHexString(digest[i] & 0xFF);
            if (s.length() == 1) {
                builder.append("0");
            }
            builder.append(s.toLowerCase());
        }
        return builder.toString();
    }

}
