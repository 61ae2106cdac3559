/*
 * Creates and opens Whitelist.db, a version 1 SQLite database whose single table, packageName,
 * stores rows of an autoincrement _id and a text name. getInstance returns one shared helper, and
 * MiShowProvider uses it for all of its reads and writes.
 */
package com.xiaomi.mihomemanager.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBWhitelistHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static String DB_NAME = "Whitelist.db";
    public static final String TABLE_NAME = "packageName";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    private static DBWhitelistHelper sInstance;

    private static Context mContext;

    private DBWhitelistHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The lock stops two threads from each building a helper, and only the first caller's context
     * is used.
     */
    public synchronized static DBWhitelistHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBWhitelistHelper(context);
            mContext = context;
        }
        return sInstance;
    }

    /**
     * 数据库的初始化方法
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建包名表
        StringBuilder localStringBuilderw = new StringBuilder();
        // Builds the table only on the first open of a new database file, which happens lazily on
        // the first request for a readable or writable database.
        localStringBuilderw.append("CREATE TABLE ").append(TABLE_NAME).append("(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("name TEXT")
                .append(");");
        db.execSQL(localStringBuilderw.toString());
    }

    /**
     * 数据库升级：删除旧表后重建
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump discards all stored names, because the table is dropped before onCreate
        // rebuilds it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
