package com.velbeno.store.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonUtils {

    /**
     * Returns the int under key, or def when the key is missing, null or not a number.
     */
    public static int getIntOrDefault(JsonObject obj, String key, int def) {
        JsonElement e = obj == null ? null : obj.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return def;
        }
    }
}
