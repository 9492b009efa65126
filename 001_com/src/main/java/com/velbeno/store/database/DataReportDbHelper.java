/*
 * Records which package name and version code pairs have been reported, in a small one-table
 * SQLite database. A shared instance opens the writable connection on first use. insertReport adds
 * a pair, hasReport checks for it and deleteReport removes it, all matching on both columns. A
 * version change drops the table and forgets every recorded pair.
 */
package com.velbeno.store.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbeno.store.BaseApplication;

import java.util.Locale;

public class DataReportDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "db_data_report";
    private static final int CURRENT_DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "data_report";

    /**
     * 应用包名
     */
    private static final String TABLE_APP_PACKAGE_NAME = "packageName";

    /**
     * 应用APP_CODE
     */
    private static final String TABLE_APP_APP_CODE = "appCode";

    private SQLiteDatabase database;
    private static DataReportDbHelper instance = null;

    /**
     * Synchronized lazy creation, with the application object as Context. Building the helper
     * opens the database and creates the table if needed.
     */
    public synchronized static DataReportDbHelper getInstance() {
        if (instance == null) {
            instance = new DataReportDbHelper(BaseApplication.getInstance());
        }
        return instance;
    }

    private DataReportDbHelper(Context context) {
        super(context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
        database = this.getWritableDatabase();
        database.setLocale(Locale.CHINA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_NAME + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TABLE_APP_PACKAGE_NAME + " TEXT,"
                + TABLE_APP_APP_CODE + " INTEGER)";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    public void deleteReport(String packageName, int appCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(TABLE_APP_PACKAGE_NAME).append("=?")
          .append(" AND ").append(TABLE_APP_APP_CODE).append("=?");
        // Removes every row for the pair, including duplicates left by repeated insertReport
        // calls.
        database.delete(TABLE_NAME, sb.toString(), new String[] { packageName, String.valueOf(appCode) });
    }

    /**
     * No delete comes before the insert, so calling this twice for one pair leaves two rows.
     * hasReport still answers true, and deleteReport clears both.
     */
    public void insertReport(String packageName, int appCode) {

        // 插入
        ContentValues cv = new ContentValues();
        cv.put(TABLE_APP_PACKAGE_NAME, packageName);
        cv.put(TABLE_APP_APP_CODE, appCode);
        // packageName is the null-column hack for empty values. cv always holds appCode, so it
        // never comes into play.
        database.insert(TABLE_NAME, TABLE_APP_PACKAGE_NAME, cv);
    }

    public boolean hasReport(String packageName, int appCode) {
        boolean hasReport = false;
        StringBuilder sb = new StringBuilder();
        sb.append(TABLE_APP_PACKAGE_NAME).append("=?")
          .append(" AND ").append(TABLE_APP_APP_CODE).append("=?");
        // All columns are fetched though only existence matters. moveToFirst is true exactly when
        // at least one row matches: one stored ("a", 3) row makes hasReport("a", 3) true and
        // hasReport("a", 4) false.
        Cursor cursor = database.query(TABLE_NAME, null, sb.toString(), new String[] { packageName, String.valueOf(appCode) }, null, null, null);
        if (cursor != null) {
            hasReport = cursor.moveToFirst();
            cursor.close();
        }
        return hasReport;
    }
}
