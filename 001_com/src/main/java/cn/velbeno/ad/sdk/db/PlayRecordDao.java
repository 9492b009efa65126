/*
 * Keeps ad play records in one SQLite table. createTable and dropTable build and remove the table,
 * and insert turns an AdPlayInfo into a row. query reads back at most 300 rows in insertion order
 * as PlayRecord objects, and delete removes rows by material, schedule, space code and play time.
 * Every method takes its SQLiteDatabase from the caller and catches exceptions, printing them
 * instead of passing them on. Callers therefore learn of failures only through a null result or a
 * row that is missing.
 */
package cn.velbeno.ad.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.velbeno.ad.sdk.bean.AdPlayInfo;
import cn.velbeno.ad.sdk.bean.PlayRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录，表结构设计如下：   
 *   
 *   
 *  <p> create table t_mipt_ad_play_record(</p>
 *  <p> 	_id INTEGER PRIMARY KEY AUTOINCREMENT ,</p>
 *  <p> 	material_id TEXT NOT NULL,</p> 
 *  <p> 	schedule_id TEXT NOT NULL,</p>
 *  <p>     order_no TEXT NOT NULL,</p>
 *  <p>     space_code TEXT NOT NULL,</p>  
 *  <p>     play_time LONG NOT NULL,</p>
 *  <p>     pro_code TEXT NOT NULL,</p>
 *  <p>     city_code TEXT NOT NULL,
 *  <p>     ad_type TEXT NOT NULL)</p> 
 *
 */
public class PlayRecordDao extends BaseDao {

    /**
     * The column names below are shared by createTable, insert, delete and query, so renaming one
     * changes the schema and every statement at once. On an existing database the old table keeps
     * its old columns until it is dropped and created again.
     */
    private static final String TABLE_NAME = "t_mipt_ad_play_record";
    
    // 列
    private static final String COLUMN_MATERIAL_ID = "material_id";

    private static final String COLUMN_SCHEDULE_ID = "schedule_id";

    private static final String COLUMN_ORDER_NO = "order_no";

    private static final String COLUMN_SPACE_CODE = "space_code";

    private static final String COLUMN_PLAY_TIME = "play_time";

    private static final String COLUMN_PRO_CODE = "pro_code";

    private static final String COLUMN_CITY_CODE = "city_code";

    private static final String COLUMN_AD_TYPE = "ad_type";

    /**
     * 创建表
     *
     * @param db
     */
    public void createTable(SQLiteDatabase db) {

        try {

            // Every data column is NOT NULL, so SQLite rejects an insert that leaves any of them
            // null. The statement has no IF NOT EXISTS clause, so calling this when the table
            // already exists raises an error, which the catch below only prints.
            String sql = "CREATE TABLE "
                    + TABLE_NAME
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_MATERIAL_ID
                    + " TEXT NOT NULL,"
                    + COLUMN_SCHEDULE_ID
                    + " TEXT NOT NULL,"
                    + COLUMN_ORDER_NO
                    + " TEXT NOT NULL,"
                    + COLUMN_SPACE_CODE
                    + " TEXT NOT NULL,"
                    + COLUMN_PLAY_TIME
                    + " LONG NOT NULL,"
                    + COLUMN_PRO_CODE
                    + " TEXT NOT NULL,"
                    + COLUMN_CITY_CODE
                    + " TEXT NOT NULL,"
                    + COLUMN_AD_TYPE + " TEXT NOT NULL)"; // create table;
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除表
     *
     * @param db
     */
    public void dropTable(SQLiteDatabase db) {

        try {

            String sql = "DROP TABLE IF EXISTS " + TABLE_NAME; // drop table;
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 插入新数据到table
     */
    public void insert(SQLiteDatabase db, AdPlayInfo adRecord) {

        if (adRecord != null) {
            String materialId = adRecord.getMaterialId();
            String scheduleId = adRecord.getScheduleId();
            String orderNo = adRecord.getOrderNo();
            String spaceCode = adRecord.getSpaceCode();
            String adType = adRecord.getAdType();
            String regionId = adRecord.getProCode();
            String cityId = adRecord.getCityCode();
            long time = adRecord.getPlayTime();
            // Records with a null or empty material or schedule id are dropped before the database
            // is touched; the other values are not checked here.
            if (materialId == null || materialId.length() == 0 || scheduleId == null || scheduleId.length() == 0) {
                return;
            }

            try {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_MATERIAL_ID, materialId);
                cv.put(COLUMN_SCHEDULE_ID, scheduleId);
                cv.put(COLUMN_ORDER_NO, orderNo);
                cv.put(COLUMN_AD_TYPE, adType);
                cv.put(COLUMN_SPACE_CODE, spaceCode);
                cv.put(COLUMN_PLAY_TIME, time);
                cv.put(COLUMN_PRO_CODE, regionId);
                cv.put(COLUMN_CITY_CODE, cityId);
                // SQLiteDatabase.insert reports a constraint failure, such as a null orderNo
                // against the NOT NULL column, by returning -1 instead of throwing. Such a row is
                // therefore skipped without reaching the catch.
                db.insert(TABLE_NAME, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 删除播放记录
     *
     * @param db
     *
     * @param materialId
     * @param scheduleId
     * @param spaceCode
     * @param time
     */
    public void delete(SQLiteDatabase db, String materialId, String scheduleId, String spaceCode, long time) {

        try {
            // All four conditions must match, so the caller has to pass the exact values the row
            // was stored with. If several rows share those values, every one of them is removed.
            String whereClause = new StringBuilder()
                    .append(COLUMN_MATERIAL_ID)
                    .append("=?")
                    .append(" AND ")
                    .append(COLUMN_SCHEDULE_ID)
                    .append("=?")
                    .append(" AND ")
                    .append(COLUMN_SPACE_CODE)
                    .append("=?")
                    .append(" AND ")
                    .append(COLUMN_PLAY_TIME)
                    .append("=?").toString();
            String[] params = new String[4];
            params[0] = materialId;
            params[1] = scheduleId;
            params[2] = spaceCode;
            // Bound as text, so a time of 12345 becomes "12345" in the selection arguments.
            params[3] = String.valueOf(time);

            db.delete(TABLE_NAME, whereClause, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询出所有广告播放记录
     *
     * @param db
     * @return 所有广告播放记录列表
     */
    public List<PlayRecord> query(SQLiteDatabase db) {

        Cursor cursor = null;
        try {
            // The limit is appended to the orderBy argument, giving ORDER BY _id asc limit 300.
            // With 450 stored rows, only the 300 with the lowest _id values are returned.
            cursor = db.query(TABLE_NAME, null, null, null, null, null,
                    new StringBuilder().append(BaseColumns._ID).append(" asc limit 300").toString());

            if (cursor == null) {
                return null;
            }

            // An empty table returns null rather than an empty list, so callers must check for
            // null both when the table is empty and when the query fails.
            if (cursor.moveToFirst()) {
                List<PlayRecord> playRecordList = new ArrayList<PlayRecord>();
                PlayRecord playRecord;
                do {
                    playRecord = new PlayRecord();

                    // Columns are looked up by name on each row. pro_code and city_code map to
                    // regionId and cityId, and no device or channel fields are set.
                    playRecord.setMaterialId(cursor.getString(cursor.getColumnIndex(COLUMN_MATERIAL_ID)));
                    playRecord.setScheduleId(cursor.getString(cursor.getColumnIndex(COLUMN_SCHEDULE_ID)));
                    playRecord.setSpaceCode(cursor.getString(cursor.getColumnIndex(COLUMN_SPACE_CODE)));
                    playRecord.setOrderNo(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_NO)));
                    playRecord.setType(cursor.getString(cursor.getColumnIndex(COLUMN_AD_TYPE)));
                    playRecord.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_PLAY_TIME)));
                    playRecord.setRegionId(cursor.getString(cursor.getColumnIndex(COLUMN_PRO_CODE)));
                    playRecord.setCityId(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_CODE)));
                    playRecordList.add(playRecord);
                } while (cursor.moveToNext());

                return playRecordList;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every return path, including the early null returns, so the cursor is closed
            // whenever it was opened.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
  
}
