package com.velbeno.clientcommon.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.velbeno.clientcommon.config.ConfigStore;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class DeviceUtils {

    /** ANDROID_ID, or else a random id made once and kept; the same on every call. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        ConfigStore store = ConfigStore.getInstance(context);
        id = (String) store.getValue(2, "clientcommon_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            store.putValue(2, "clientcommon_device_id", id);
        }
        return id;
    }

    /** MAC of the wired, else the wireless interface, as "aa:bb:cc:dd:ee:ff"; "" when none. */
    public static String getMac(Context context) {
        for (String name : new String[] {"eth0", "wlan0"}) {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] mac = ni.getHardwareAddress();
                    if (name.equals(ni.getName()) && mac != null && mac.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : mac) {
                            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                        }
                        return sb.toString();
                    }
                }
            } catch (Exception ignored) {
                // no interfaces to read
            }
        }
        return "";
    }
}
