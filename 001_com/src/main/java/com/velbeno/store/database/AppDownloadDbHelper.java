/*
 * Stores app download state in two SQLite tables of one database: apps still downloading, and
 * finished downloads with extra data. A single shared instance opens the writable database in its
 * constructor, so the first getInstance call creates or upgrades the schema, and every method then
 * works on that one connection. Both tables are written by delete-then-insert on the package name
 * and version code pair, so saves through this class leave at most one row per pair. Reads rebuild
 * AppInfo objects from the stored columns. Any schema version change drops both tables with all
 * their rows.
 */
package com.velbeno.store.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.velbeno.clientcommon.util.ParamUtils;
import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppDownloadDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "data";

    /**
     * Raising this value makes onUpgrade run on existing installs, which wipes both tables instead
     * of migrating them.
     */
    private static final int CURRENT_DB_VERSION = 15;

	private static final String TABLE_APPS_DOWNLOADING = "t_downloading_apps";

	private static final String TABLE_DOWNLOAD_APPS = "t_downloaded_apps";

	/**
	 * 应用包名
	 */
	private static final String TABLE_APP_PACKAGE_NAME = "appPkg";
	/**
	 * 应用APP_CODE
	 */
	private static final String TABLE_APP_APP_CODE = "appCode";

	/**
	 * Opened once in the constructor and shared by every query and write below; nothing here
	 * closes it.
	 */
	private SQLiteDatabase database;

	private static AppDownloadDbHelper instance = null;

	/**
	 * Builds the single instance on first call, using the application object as its Context. The
	 * method is synchronized, so two threads cannot each build a helper and open the database
	 * twice.
	 */
	public synchronized static AppDownloadDbHelper getInstance() {
		if (instance == null) {
			instance = new AppDownloadDbHelper(BaseApplication.getInstance());
		}
		return instance;
	}

	private AppDownloadDbHelper(Context context) {
		super(context, DB_NAME, null, CURRENT_DB_VERSION);
		// Opening here runs onCreate or onUpgrade at once. setLocale sets the locale that SQLite's
		// LOCALIZED collation uses on this connection.
		database = this.getWritableDatabase();
		database.setLocale(Locale.CHINA);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_APPS_DOWNLOADING).append("(");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("appIconUrl TEXT,");
		sb.append("apkUrl TEXT,");
		// A null title fails this NOT NULL rule, so saveDownloading's insert then stores nothing
		// and returns -1.
		sb.append("appName TEXT NOT NULL,");
		sb.append(TABLE_APP_APP_CODE).append(" INTEGER,");
		sb.append("appVersion TEXT,");
		sb.append("appNewVersion TEXT,");
		sb.append(TABLE_APP_PACKAGE_NAME).append(" TEXT,");
		sb.append("appSize LONG)");

		db.execSQL(sb.toString());

		sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_DOWNLOAD_APPS).append("(");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("appId TEXT,");
		sb.append("blockId TEXT,");
		sb.append("downloadType TEXT,");
		sb.append(TABLE_APP_APP_CODE).append(" INTEGER,");
		sb.append("packageName TEXT,");
		sb.append("jsonData TEXT");
		sb.append(" )");

		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// SQLiteOpenHelper calls this only when the version has risen, so the check always passes.
		// Dropping and recreating loses every downloading and downloaded row.
		if (oldVersion < newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS_DOWNLOADING);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_APPS);
			onCreate(db);
		}
	}

	/**
	 * Removes every downloading row with this apkUrl, whatever its package or version code.
	 */
	public void deleteByApkUrl(String apkUrl) {
		database.delete(TABLE_APPS_DOWNLOADING, "apkUrl=?",
				new String[] { apkUrl });
	}

	/**
	 * Matches both package and version code. The code is bound as text (37 becomes "37"), and
	 * SQLite's INTEGER affinity on appCode makes it compare as the number 37.
	 */
	public void deleteDownloading(String packageName, int appCode) {
		StringBuilder sb = new StringBuilder();
		sb.append(TABLE_APP_PACKAGE_NAME).append("=?")
				.append(" AND ").append(TABLE_APP_APP_CODE).append("=?");
		database.delete(TABLE_APPS_DOWNLOADING, sb.toString(), new String[] { packageName, String.valueOf(appCode) });
	}

	public void saveDownloading(AppInfo appInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append(TABLE_APP_PACKAGE_NAME).append("=?")
				.append(" AND ").append(TABLE_APP_APP_CODE).append("=?");
		// Deleting any row with the same package and version code first makes the insert below act
		// as a replace, so repeated saves leave one row.
		database.delete(TABLE_APPS_DOWNLOADING, sb.toString(), new String[] { appInfo.getPackageName(), String.valueOf(appInfo.getVersionCode()) });
        ContentValues newValues = new ContentValues();
		newValues.put("appIconUrl", appInfo.getIconUrl());
		newValues.put("apkUrl", appInfo.getApkUrl());
		newValues.put("appName", appInfo.getTitle());
		newValues.put(TABLE_APP_APP_CODE, appInfo.getVersionCode());
		newValues.put("appVersion", appInfo.getVersionName());
		newValues.put(TABLE_APP_PACKAGE_NAME, appInfo.getPackageName());
		newValues.put("appSize", appInfo.getApkSize());
		// "appName" is only the null-column hack for empty values. These values always hold
		// several keys, so it never comes into play.
		database.insert(TABLE_APPS_DOWNLOADING, "appName", newValues);
	}

	public AppInfo getDownloading(String packageName, int appCode) {
		AppInfo app = null;
		StringBuilder sb = new StringBuilder();
		sb.append(TABLE_APP_PACKAGE_NAME).append("=?").append(" AND ").append(TABLE_APP_APP_CODE).append("=?");
		Cursor cs = database.query(TABLE_APPS_DOWNLOADING, null,
				sb.toString(), new String[] {packageName, String.valueOf(appCode)}, null, null, null);
		// Returns null when the pair has no row. Otherwise only the first row is read. The cursor
		// is closed on both branches.
		if (cs != null) {
			if (!cs.moveToFirst()) {
				cs.close();
			} else {
				String iconPath = cs.getString(cs.getColumnIndex("appIconUrl"));
				String apkUrl = cs.getString(cs.getColumnIndex("apkUrl"));
				String name = cs.getString(cs.getColumnIndex("appName"));
				int versionCode = cs.getInt(cs.getColumnIndex(TABLE_APP_APP_CODE));
				String versionName = cs.getString(cs.getColumnIndex("appVersion"));
				String pkg = cs.getString(cs.getColumnIndex(TABLE_APP_PACKAGE_NAME));
				long size = cs.getLong(cs.getColumnIndex("appSize"));
				app = new AppInfo();
				app.setIconPath(iconPath);
				app.setApkUrl(apkUrl);
				app.setName(name);
				app.setVersionCode(versionCode);
				app.setVersionName(versionName);
				app.setPackageName(pkg);
				app.setApkSize(size);
				cs.close();
			}
		}
		return app;
	}

	public List<AppInfo> getAllDownloading() {
		List<AppInfo> list = null;
		Cursor cs = database.query(TABLE_APPS_DOWNLOADING, null, null, null,
				null, null, null);
		if (cs != null) {
			if (!cs.moveToFirst()) {
				cs.close();
			} else {
				// Sized to the row count. An empty table makes the method return null rather than
				// an empty list, so callers must check for null.
				list = new ArrayList<AppInfo>(cs.getCount());
				do {
					String iconPath = cs.getString(cs
							.getColumnIndex("appIconUrl"));
					String apkUrl = cs.getString(cs.getColumnIndex("apkUrl"));
					String name = cs.getString(cs.getColumnIndex("appName"));
					int versionCode = cs.getInt(cs
							.getColumnIndex(TABLE_APP_APP_CODE));
					String versionName = cs.getString(cs
							.getColumnIndex("appVersion"));
					String pkg = cs.getString(cs
							.getColumnIndex(TABLE_APP_PACKAGE_NAME));
					long size = cs.getLong(cs.getColumnIndex("appSize"));
					AppInfo app = new AppInfo();
					app.setIconPath(iconPath);
					app.setApkUrl(apkUrl);
					app.setName(name);
					app.setVersionCode(versionCode);
					app.setVersionName(versionName);
					app.setPackageName(pkg);
					app.setApkSize(size);
					list.add(app);
				} while (cs.moveToNext());
				cs.close();
			}
		}

		return list;
	}

	// Counts downloading entries that do not belong to this application's own package.
	public int countOtherPackageApps() {
		StringBuilder sb = new StringBuilder();
		// Rows whose appPkg is NULL are never counted, because NULL <> x is not true in SQL.
		sb.append(TABLE_APP_PACKAGE_NAME).append("<>?");
		Cursor cs = database.query(TABLE_APPS_DOWNLOADING,
				new String[] { "_id" }, sb.toString(), new String[] { BaseApplication.getInstance().getPackageName() }, null, null, null);
		if (cs == null) {
			return 0;
		}

		int count = cs.getCount();
		if (count == 0) {
			cs.close();
			return 0;
		} else {
			cs.close();
			return cs.getCount();
		}
	}

	public void saveDownloaded(String appId, String blockId,
			String downloadType, String appPackageName, int appCode, String jsonData) {
		StringBuilder sb = new StringBuilder();
		sb.append("packageName").append("=?").append(" AND ").append(TABLE_APP_APP_CODE).append("=?");
		// Same delete-then-insert replace as saveDownloading, but this table names its package
		// column packageName.
		database.delete(TABLE_DOWNLOAD_APPS, sb.toString(), new String[] { appPackageName, String.valueOf(appCode) });

		ContentValues newValues = new ContentValues();
		newValues.put("appId", appId);
		newValues.put("blockId", blockId);
		newValues.put("downloadType", downloadType);
		newValues.put("packageName", appPackageName);
		newValues.put(TABLE_APP_APP_CODE, appCode);
		if (jsonData != null) {
			// The text is encoded with the platform default charset and Base64.DEFAULT, which adds
			// a trailing line break: "{}" is stored as "e30=" plus a newline. A null jsonData
			// leaves the column NULL.
			newValues.put("jsonData", Base64.encodeToString(jsonData.getBytes(), Base64.DEFAULT));
		}
		database.insert(TABLE_DOWNLOAD_APPS, null, newValues);
	}

	public AppInfo getDownloaded(String appPackageName, int appCode) {
		AppInfo appInfo = null;
		StringBuilder sb = new StringBuilder();
		sb.append("packageName").append("=?").append(" AND ").append(TABLE_APP_APP_CODE).append("=?");
		Cursor cs = database.query(TABLE_DOWNLOAD_APPS, null, sb.toString(), new String[] { appPackageName, String.valueOf(appCode) }, null, null, null);
		if (!cs.moveToFirst()) {
			cs.close();
		} else {
			String appId = cs.getString(cs.getColumnIndex("appId"));
			String downloadType = cs.getString(cs.getColumnIndex("downloadType"));
			String jsonData = cs.getString(cs.getColumnIndex("jsonData"));
			int appCode1 = cs.getInt(cs.getColumnIndex(TABLE_APP_APP_CODE));

			appInfo = new AppInfo();
			appInfo.setAppId(appId);
			// downloadType text passes through ParamUtils.parseInt into the rating count. The
			// package name comes from the argument, which the WHERE clause makes equal to the
			// stored value.
			appInfo.setRatingCount(ParamUtils.parseInt(downloadType));
			appInfo.setPackageName(appPackageName);
			appInfo.setVersionCode(appCode1);

			if (jsonData != null) {
				// Reverses saveDownloaded's Base64 step. Both sides use the platform default
				// charset, so the original text comes back.
				appInfo.setPromoText(new String(Base64.decode(jsonData, Base64.DEFAULT)));
			}

			cs.close();
		}
		return appInfo;
	}

	public List<AppInfo> getAllDownloaded() {
		List<AppInfo> lsApp = null;
		Cursor cs = database.query(TABLE_DOWNLOAD_APPS, null, null, null, null, null, null);
		if (!cs.moveToFirst()) {
			cs.close();
		} else {
			// Reached only when at least one row exists. With no rows the method returns null, not
			// an empty list.
			lsApp = new ArrayList<AppInfo>();
			do {
				String appId = cs.getString(cs.getColumnIndex("appId"));
				String downloadType = cs.getString(cs.getColumnIndex("downloadType"));
				String packageName = cs.getString(cs.getColumnIndex("packageName"));
				String jsonData = cs.getString(cs.getColumnIndex("jsonData"));
				int appCode = cs.getInt(cs.getColumnIndex(TABLE_APP_APP_CODE));

				AppInfo appInfo = new AppInfo();
				appInfo.setAppId(appId);
				appInfo.setRatingCount(ParamUtils.parseInt(downloadType));
				appInfo.setPackageName(packageName);
				appInfo.setVersionCode(appCode);

				if (jsonData != null) {
					appInfo.setPromoText(new String(Base64.decode(jsonData, Base64.DEFAULT)));
				}

				lsApp.add(appInfo);
			} while (cs.moveToNext());

			cs.close();
		}

		return lsApp;
	}
	
	/**
	 * Touches only the finished-downloads table. Any downloading row for the same pair stays until
	 * deleteDownloading removes it.
	 */
	public void deleteDownloaded(String appPackageName, int appCode) {
		StringBuilder sb = new StringBuilder();
		sb.append("packageName").append("=?").append(" AND ").append(TABLE_APP_APP_CODE).append("=?");
		database.delete(TABLE_DOWNLOAD_APPS, sb.toString(), new String[] { appPackageName, String.valueOf(appCode) });
	}
}
