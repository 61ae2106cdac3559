/*
 * Creates and opens Settings.db, a version 1 SQLite database with one settings table of an
 * autoincrement _id and a text name. getInstance hands out a single shared helper, so every caller
 * reuses one open database. SettingsProvider reads and writes the table through this helper.
 */
package com.xiaomi.mihomemanager.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBSettingsHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static String DB_NAME = "Settings.db";
    public static final String TABLE_NAME = "settings";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";

    private static DBSettingsHelper sInstance;

    private static Context mContext;

    /**
     * Synchronized so that concurrent first calls build only one helper. The first call's context
     * is kept, and contexts from later calls are ignored.
     */
    public synchronized static DBSettingsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBSettingsHelper(context);
            mContext = context;
        }
        return sInstance;
    }

    private DBSettingsHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    /**
     * 数据库创建方法
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建设置表
        StringBuilder localStringBuilderw = new StringBuilder();
        // Runs only when the database file doesn't exist yet. The helper opens the file lazily, on
        // the first getReadableDatabase or getWritableDatabase call.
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
        // Raising DB_VERSION wipes every stored row, because the old table is dropped and rebuilt
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
