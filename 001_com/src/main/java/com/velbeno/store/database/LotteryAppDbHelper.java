/*
 * Remembers downloaded apps, keyed by package name, in its own one-table SQLite database.
 * saveDownloadApp keeps one row per package by deleting before it inserts, and isAppDownloaded
 * checks whether that package has a row. A shared instance opens the connection on first use, and
 * a version change drops the table.
 */
package com.velbeno.store.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbeno.store.BaseApplication;

import java.util.Locale;

public class LotteryAppDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "db_lottery_app";

	private static final int CURRENT_DB_VERSION = 1;

	private static final String TABLE_DOWNLOAD_NAME = "t_download_apps";

	/**
	 * 应用包名
	 */
	private static final String TABLE_APP_PACKAGE_NAME = "packageName";
	/**
	 * 应用APP_CODE
	 */
	private static final String TABLE_APP_APP_CODE = "appCode";

	private SQLiteDatabase database;

	private static LotteryAppDbHelper instance = null;

	/**
	 * Synchronized lazy creation, with the application object as Context. The first call opens the
	 * database.
	 */
	public synchronized static LotteryAppDbHelper getInstance() {
		if (instance == null) {
			instance = new LotteryAppDbHelper(BaseApplication.getInstance());
		}
		return instance;
	}

	private LotteryAppDbHelper(Context context) {
		super(context, DB_NAME, null, CURRENT_DB_VERSION);
		database = this.getWritableDatabase();
		database.setLocale(Locale.CHINA);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_DOWNLOAD_NAME).append("(");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("appId TEXT,");
		sb.append(TABLE_APP_PACKAGE_NAME).append(" TEXT,");
		sb.append(TABLE_APP_APP_CODE).append(" INTEGER");
		sb.append(" )");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (oldVersion < newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_NAME);
			onCreate(db);
		}
	}

	public void saveDownloadApp(String appId, String packageName, int appCode) {
		StringBuilder sb = new StringBuilder();
		// Deletion matches package name only, so saving version 5 after version 4 of the same
		// package replaces the older row instead of adding a second.
		sb.append(TABLE_APP_PACKAGE_NAME).append("=?");
		database.delete(TABLE_DOWNLOAD_NAME, sb.toString(),
				new String[] { packageName });

		ContentValues newValues = new ContentValues();
		newValues.put(TABLE_APP_PACKAGE_NAME, packageName);
		newValues.put("appId", appId);
		newValues.put(TABLE_APP_APP_CODE, appCode);
		// newValues always holds packageName, so the null-column hack never comes into play.
		database.insert(TABLE_DOWNLOAD_NAME, TABLE_APP_PACKAGE_NAME, newValues);
	}

	/**
	 * Answers by package alone; the stored appId and appCode are not consulted.
	 */
	public boolean isAppDownloaded(String packageName) {
		boolean isDownload = false;
		StringBuilder sb = new StringBuilder();
		sb.append(TABLE_APP_PACKAGE_NAME).append("=?");
		Cursor cs = database.query(TABLE_DOWNLOAD_NAME, null, sb.toString(),
				new String[] { packageName }, null, null, null);
		if (cs != null) {
			// True only when at least one row matches the package.
			isDownload = cs.moveToFirst();
			cs.close();
			if (isDownload) {
				isDownload = cs.getCount() > 0;
			}
		}
		return isDownload;
	}

}
