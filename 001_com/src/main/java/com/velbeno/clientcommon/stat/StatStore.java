package com.velbeno.clientcommon.stat;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The stat records waiting for the periodic upload (a launch stat that could not be sent), kept
 * in order in the service's preferences.
 */
public class StatStore {
    private static StatStore instance;
    private final SharedPreferences prefs;

    private StatStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("stat_store", Context.MODE_PRIVATE);
    }

    public static synchronized StatStore getInstance(Context context) {
        if (instance == null) instance = new StatStore(context);
        return instance;
    }

    public synchronized boolean hasRecords() {
        return records().length() > 0;
    }

    synchronized JSONArray records() {
        try {
            return new JSONArray(prefs.getString("records", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    synchronized void add(Object record) {
        prefs.edit().putString("records", records().put(record).toString()).apply();
    }

    /** Drops the first count records: those an upload has delivered. */
    synchronized void remove(int count) {
        JSONArray left = new JSONArray();
        JSONArray all = records();
        for (int i = count; i < all.length(); i++) left.put(all.opt(i));
        prefs.edit().putString("records", left.toString()).apply();
    }
}
