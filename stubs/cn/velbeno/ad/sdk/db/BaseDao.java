// Stand-in for the vendor ad SDK's DAO base.
package cn.velbeno.ad.sdk.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the vendor ad SDK's DAO base: each table's DAO creates and drops its table.
 */
public abstract class BaseDao {
    public abstract void createTable(SQLiteDatabase db);

    public abstract void dropTable(SQLiteDatabase db);
}
