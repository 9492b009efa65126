package com.velbeno.clientcommon.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one typed key-value store of the app, over SharedPreferences. Type codes: 0 Integer,
 * 1 Float, 2 String, 3 Long, 4 Boolean. Putting null removes the key.
 */
public class ConfigStore {

    private static ConfigStore instance;

    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("clientcommon_config", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    public Object getValue(int type, String key, Object def) {
        if (!prefs.contains(key)) {
            return def;
        }
        switch (type) {
            case 0:
                return prefs.getInt(key, 0);
            case 1:
                return prefs.getFloat(key, 0f);
            case 2:
                return prefs.getString(key, null);
            case 3:
                return prefs.getLong(key, 0L);
            case 4:
                return prefs.getBoolean(key, false);
            default:
                throw new IllegalArgumentException("type " + type);
        }
    }

    public void putValue(int type, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            switch (type) {
                case 0:
                    editor.putInt(key, ((Number) value).intValue());
                    break;
                case 1:
                    editor.putFloat(key, ((Number) value).floatValue());
                    break;
                case 2:
                    editor.putString(key, value.toString());
                    break;
                case 3:
                    editor.putLong(key, ((Number) value).longValue());
                    break;
                case 4:
                    editor.putBoolean(key, (Boolean) value);
                    break;
                default:
                    throw new IllegalArgumentException("type " + type);
            }
        }
        editor.apply();
    }
}
