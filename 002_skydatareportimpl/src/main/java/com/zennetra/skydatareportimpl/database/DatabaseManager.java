/*
 * Keeps analytics data in a local SQLite database through xUtils: event records (RecordInfo),
 * error records (ErrorInfo) and a stored area record. One lazily created instance holds the
 * DbManager, and every public method is synchronized on it. Separate calls therefore run one at a
 * time, but a sequence of calls is not atomic. The upload flow marks all records with
 * modifyRecordInfoReadyToSend, then groups the marked rows into counted events with
 * queryEventInfoReadyToSend, then removes them with deleteRecordInfoReadyToSend. The mark step
 * must come first, because the other two only see marked rows. Database errors are caught and
 * printed, so callers get empty, zero or null results instead of exceptions.
 */
package com.zennetra.skydatareportimpl.database;

import com.zennetra.skydatareportimpl.area.AreaInfoTaobao;
import com.zennetra.skydatareportimpl.model.ErrorInfo;
import com.zennetra.skydatareportimpl.model.RecordInfo;
import com.zennetra.skydatareportimpl.util.Utils;
import com.zennetra.skydatasdk.model.EventInfo;
import com.zennetra.skydatasdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.DbModelSelector;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.x;

public final class DatabaseManager {
    public static final String DB_NAME = "ottStats.db";
    /**
     * Any version change runs the upgrade listener below, which drops the whole database.
     */
    public static final int DB_VERSION = 2;
    /**
     * 86,400,000 ms, which fits in an int before it is widened to long.
     */
    private static final long ONE_DAY = 24*60*60*1000;

    private DbManager mDbManager;

    private DatabaseManager() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setDbName(DB_NAME)
                .setDbVersion(DB_VERSION);
        daoConfig.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager dbManager, int oldversion, int newversion) {
                try {
                    // Stored events and errors are thrown away rather than migrated.
                    dbManager.dropDb();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        mDbManager = x.getDb(daoConfig);
    }

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialisation makes
     * this one creation thread-safe.
     */
    private static class DatabaseManagerHolder {
        public static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    public static DatabaseManager getInstance() {
        return DatabaseManagerHolder.INSTANCE;
    }

    public synchronized void save(Object entity) {
        try {
            mDbManager.save(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveOrUpdate(Object entity) {
        try {
            mDbManager.saveOrUpdate(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized AreaInfoTaobao obtainAreaInfo() {
        AreaInfoTaobao areaInfoTaobao = null;
        try {
            // Returns null when the table has no row or the query fails.
            areaInfoTaobao = mDbManager.selector(AreaInfoTaobao.class).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areaInfoTaobao;
    }

    public synchronized void insertEventInfo(EventInfo eventInfo) {
        // Each call stores one row for one occurrence. The lock is reentrant, so the nested
        // synchronized saveOrUpdate does not block.
        RecordInfo recordInfo = new RecordInfo(eventInfo);
        saveOrUpdate(recordInfo);
    }

    public synchronized long queryEventInfoCount() {
        long countRecord = 0;
        try {
            // A failure also gives 0, which looks the same as an empty table.
            countRecord = mDbManager.selector(RecordInfo.class).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return countRecord;
    }

    public synchronized void modifyRecordInfoReadyToSend() {
        try {
            KeyValue keyValue = new KeyValue("readyToSend",true);
            // The empty WhereBuilder has no condition, so every RecordInfo row is marked,
            // including rows that are already marked.
            mDbManager.update(RecordInfo.class, WhereBuilder.b(), keyValue);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteRecordInfoReadyToSend() {
        try {
            // Only marked rows are removed. Anything inserted after the last mark survives for the
            // next upload.
            mDbManager.delete(RecordInfo.class, WhereBuilder.b("readyToSend", "=", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteAllErrorInfo() {
        try {
            // Removes every ErrorInfo row with no condition.
            mDbManager.delete(ErrorInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteInvalidRecord() {
        try {
           long now = System.currentTimeMillis();
           // When Utils.isCurrentTimeValid rejects the clock, nothing is deleted. Otherwise the
           // window is 30 × 86,400,000 = 2,592,000,000 ms back from now.
           if (Utils.isCurrentTimeValid(now)) {
               // The cutoff is inclusive, so an event stamped exactly thirty days ago is deleted too.
               long timeOfThirtyDayBefore = now - 30 * ONE_DAY;
               mDbManager.delete(RecordInfo.class,WhereBuilder.b("eventTime", "<=",timeOfThirtyDayBefore));
               mDbManager.delete(ErrorInfo.class, WhereBuilder.b("occurTime", "<=", timeOfThirtyDayBefore));
           }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized List<ErrorInfo> queryErrorInfos() {
        List<ErrorInfo> errorInfoList = new ArrayList<>();
        try {
            List<ErrorInfo> errorInfoTemp = mDbManager.selector(ErrorInfo.class).findAll();
            // The method always returns a new list, which is empty rather than null on failure or
            // when there are no rows.
            if (null != errorInfoTemp && errorInfoTemp.size() > 0) {
                errorInfoList.addAll(errorInfoTemp);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return errorInfoList;
    }

    public synchronized List<EventInfo> queryEventInfoReadyToSend() {
        List<EventInfo> eventInfoList = new ArrayList<>();
        try {
            Selector<RecordInfo> selector = mDbManager.selector(RecordInfo.class);
            // count(eventId) gives the number of rows in each group. eventTime is not grouped, so
            // SQLite takes it from one row of the group.
            DbModelSelector dbModelSelector = selector.select("eventId", "eventName", "eventType", "eventTime", "eventData", "count(eventId) as eventNumber");
            dbModelSelector.where("readyToSend", "=",true);
            // xUtils quotes the argument as one name, so each column is quoted apart here.
            dbModelSelector.groupBy("eventId\",\"eventName\",\"eventType\",\"eventData");
            LogUtil.debug("sql : " + dbModelSelector.toString());
            List<DbModel> resultDbModels = dbModelSelector.findAll();
            if (resultDbModels != null && resultDbModels.size() > 0) {
                for (DbModel dbModel : resultDbModels) {
                    EventInfo eventInfo = new EventInfo(dbModel.getString("eventId"), dbModel.getString("eventName"), dbModel.getString("eventType"));
                    // For example, three marked rows with the same id, name, type and data become
                    // one EventInfo with count 3.
                    eventInfo.setCount(dbModel.getInt("eventNumber"));
                    eventInfo.setEventTime(dbModel.getLong("eventTime"));
                    eventInfo.setEventData(dbModel.getString("eventData"));
                    eventInfoList.add(eventInfo);
                }
            }
        } catch (Exception e) {
            // An exception during the loop still returns the events added before it.
            e.printStackTrace();
        }
        return eventInfoList;
    }
}
