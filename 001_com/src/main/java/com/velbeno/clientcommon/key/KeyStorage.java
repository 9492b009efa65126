package com.velbeno.clientcommon.key;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the fetched keys by name. */
public class KeyStorage {
    private final SharedPreferences prefs;

    public KeyStorage(Context context) {
        prefs = context.getSharedPreferences("key_storage", Context.MODE_PRIVATE);
    }

    public void save(String name, String key) {
        prefs.edit().putString(name, key).apply();
    }

    public String getKey(String name) {
        return prefs.getString(name, null);
    }
}
