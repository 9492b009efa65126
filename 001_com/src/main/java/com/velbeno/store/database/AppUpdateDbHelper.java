/*
 * Keeps the list of apps offered as updates in its own one-table SQLite database. A shared
 * instance opens the writable connection when it is built, so table creation or upgrade happens on
 * the first getInstance call. saveApp replaces any row with the same package and version code,
 * deleteByPackage and clearAll remove rows, and getAllApps and getCount read the table back. A
 * version change drops the table, discarding the stored list.
 */
package com.velbeno.store.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velbeno.store.BaseApplication;
import com.velbeno.store.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUpdateDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "app_update";
    private static final int CURRENT_DATABASE_VERSION = 2;

    private static final String TABLE_NAME = "update_apps";
    private static final String COLUMN_PKG = "appPkg";
    private static final String COLUMN_CODE = "appCode";

    private SQLiteDatabase database;
    private static AppUpdateDbHelper instance = null;

    /**
     * Synchronized lazy creation, so the connection is opened once per process, with the
     * application object as Context.
     */
    public synchronized static AppUpdateDbHelper getInstance() {
        if (instance == null) {
            instance = new AppUpdateDbHelper(BaseApplication.getInstance());
        }
        return instance;
    }

    private AppUpdateDbHelper(Context context) {
        super(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
        database = this.getWritableDatabase();
        database.setLocale(Locale.CHINA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "appId TEXT,"
                + "appIconUrl TEXT,"
                + "apkUrl TEXT,"
                + "appName TEXT NOT NULL,"
                + "appCode INTEGER,"
                + "appVersion TEXT,"
                + "appNewVersion TEXT,"
                + "appPkg TEXT,"
                + "appSize LONG)";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Always true when SQLiteOpenHelper calls this. Every stored update entry is lost rather
        // than migrated.
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Matches the package alone, so every version code stored for it is removed, unlike saveApp's
     * package-and-code match.
     */
    public void deleteByPackage(String apppackage) {
        StringBuilder sb = new StringBuilder();
        sb.append(COLUMN_PKG).append("=?");
        database.delete(TABLE_NAME, sb.toString(), new String[]{apppackage});
    }

    public void clearAll() {
        // Any exception from the delete is only logged, so a caller cannot tell whether the table
        // was emptied.
        try {
            database.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            Log.e("AppUpdateDbHelper", "" + e.getMessage());
        }
    }

    public void saveApp(AppInfo appInfo) {

        StringBuilder sb = new StringBuilder();
        sb.append(COLUMN_PKG).append("=?").append(" AND ").append(COLUMN_CODE).append("=?");
        // Removes an earlier row for the same package and version code, so the insert below acts
        // as a replace.
        database.delete(TABLE_NAME, sb.toString(), new String[] {
                appInfo.getPackageName(), String.valueOf(appInfo.getVersionCode())
        });

        ContentValues newValues = new ContentValues();
        // The appId column is filled from getDisplayId, and getAllApps hands it back through
        // setAppId.
        newValues.put("appId", appInfo.getDisplayId());
        newValues.put("appIconUrl", appInfo.getIconUrl());
        newValues.put("apkUrl", appInfo.getApkUrl());
        newValues.put("appName", appInfo.getTitle());
        newValues.put(COLUMN_CODE, appInfo.getVersionCode());
        newValues.put("appVersion", appInfo.getVersionName());
        newValues.put(COLUMN_PKG, appInfo.getPackageName());
        newValues.put("appSize", appInfo.getApkSize());
        // A null title breaks the NOT NULL rule on appName, so insert returns -1 and stores
        // nothing.
        database.insert(TABLE_NAME, "appName", newValues);
    }

    public List<AppInfo> getAllApps() {
        List<AppInfo> list = null;

        Cursor cs = database.query(TABLE_NAME, null, null, null, null, null, null);
        if (cs == null) {
            return null;
        }
        // An empty table gives null, not an empty list, so callers must check for null.
        if (!cs.moveToFirst()) {
            cs.close();
            return null;
        }
        list = new ArrayList<AppInfo>(cs.getCount());

        // Column indexes are looked up once before the loop, and every row reuses them.
        int appId = cs.getColumnIndex("appId");
        int iconPath = cs.getColumnIndex("appIconUrl");
        int apkUrl = cs.getColumnIndex("apkUrl");
        int name = cs.getColumnIndex("appName");
        int versCode = cs.getColumnIndex("appCode");
        int versName = cs.getColumnIndex("appVersion");
        int packageName = cs.getColumnIndex(COLUMN_PKG);
        int apkSize = cs.getColumnIndex("appSize");
        do {
            String id = cs.getString(appId);
            String iPath = cs.getString(iconPath);
            String aUrl = cs.getString(apkUrl);
            String n = cs.getString(name);
            int vCode = cs.getInt(versCode);
            String vName = cs.getString(versName);
            String pName = cs.getString(packageName);
            long aSize = cs.getLong(apkSize);

            AppInfo appInfo = new AppInfo();
            appInfo.setAppId(id);
            appInfo.setIconPath(iPath);
            appInfo.setApkUrl(aUrl);
            appInfo.setName(n);
            appInfo.setVersionCode(vCode);
            appInfo.setVersionName(vName);
            appInfo.setPackageName(pName);
            appInfo.setApkSize(aSize);

            list.add(appInfo);
        } while (cs.moveToNext());
        cs.close();
        return list;
    }

    public int getCount() {
        // Selects only _id, since only the row count is needed.
        Cursor cs = database.query(TABLE_NAME, new String[] { "_id" }, null, null, null, null, null);
        if (cs == null) {
            return 0;
        }
        int count = cs.getCount();
        cs.close();
        return count;
    }

}
