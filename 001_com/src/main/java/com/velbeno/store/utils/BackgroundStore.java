package com.velbeno.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbeno.store.BaseApplication;

/** Keeps the paths of the downloaded backgrounds ("home", "second") across starts. */
public class BackgroundStore {

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("background", Context.MODE_PRIVATE);
    }

    public static void setPath(String path, String key) {
        prefs().edit().putString(key, path).apply();
    }

    public static String getPath(String key) {
        return prefs().getString(key, null);
    }
}
