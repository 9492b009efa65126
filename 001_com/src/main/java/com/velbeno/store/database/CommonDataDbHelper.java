/*
 * Opens a database holding one background table with type and path text columns, exposing the
 * connection through the public database field. The helper itself only creates the table and drops
 * and recreates it when the version rises.
 */
package com.velbeno.store.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

public class CommonDataDbHelper extends SQLiteOpenHelper {

	/**
	 * Written inside synchronized getInstance; volatile makes a newly set instance visible to
	 * other threads.
	 */
	private volatile static CommonDataDbHelper instance = null;
	public SQLiteDatabase database;
	private static final String DB_NAME = "db_common_data";
	private static final int DB_VERSION = 5;

	private static final String TABLE_BACKGROUND = "t_background";

	/** One helper for the app's own reads and writes (the provider opens its own). */
	public synchronized static CommonDataDbHelper getInstance(Context context) {
		if (instance == null) {
			// Passing the application context ties the long-lived singleton to the application
			// rather than to the caller's Context.
			instance = new CommonDataDbHelper(context.getApplicationContext());
		}
		return instance;
	}

    public CommonDataDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // A failure to open is only logged, which leaves database null, so code using the field
        // must handle null.
        try {
            database = this.getWritableDatabase();
            database.setLocale(Locale.CHINA);
        } catch (Exception e) {
            Log.e("CommonDataDBHelper", "" + e.getMessage());
        }
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failed CREATE is only logged, so the database can open without t_background existing.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(TABLE_BACKGROUND).append("(");
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb.append("type TEXT,");
			sb.append("path TEXT)");
			db.execSQL(sb.toString());
		} catch (Exception e) {
            Log.e("CommonDataDBHelper", "" + e.getMessage());
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only for a raised version. All rows in t_background are discarded.
		if (oldVersion < newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BACKGROUND);
			onCreate(db);
		}
	}
}
