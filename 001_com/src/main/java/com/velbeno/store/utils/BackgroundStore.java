package com.velbeno.store.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.database.CommonDataDbHelper;

/**
 * Keeps the paths of the downloaded backgrounds ("home", "second") across starts, in the table
 * t_background(type, path) that CommonDataContentProvider shares with other apps.
 */
public class BackgroundStore {

    private static SQLiteDatabase db() {
        return CommonDataDbHelper.getInstance(BaseApplication.getInstance()).database;
    }

    /** A null path removes the row. */
    public static void setPath(String path, String key) {
        db().delete("t_background", "type=?", new String[]{key});
        if (path != null) {
            ContentValues row = new ContentValues();
            row.put("type", key);
            row.put("path", path);
            db().insert("t_background", null, row);
        }
    }

    public static String getPath(String key) {
        Cursor c = db().query("t_background", new String[]{"path"}, "type=?", new String[]{key}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
