/*
 * SQLiteOpenHelper for the Whitelist.db file with one table of autoincrement _id and text name,
 * reached through a single shared instance.
 */
package com.xiaomi.mihome.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Apk白名单的数据库
 */
public class DBWhitelistHelper extends SQLiteOpenHelper {

    /**表名字**/
    public static final String TABLE_NAME = "packageName";
    /**id**/
    public static final String COLUMN_ID = "_id";
    /**名字**/
    public static final String COLUMN_NAME = "name";


    //数据库名字
    private static String DB_NAME = "Whitelist.db";
    //数据库版本
    private static final int DB_VERSION = 1;

    private static DBWhitelistHelper sInstance;
    private static Context mContext;

    private DBWhitelistHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);

    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls ignore their context
     * and return the first helper.
     */
    public synchronized static DBWhitelistHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBWhitelistHelper(context);
            mContext = context;
        }
        return sInstance;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not yet exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //建create table SQL 语句
        String createTable = "CREATE TABLE " + TABLE_NAME+ "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_NAME + " TEXT" + ");";

        //创建表
        db.execSQL(createTable);
    }

    /**
     * Any version change drops the table and recreates it empty, discarding every stored name.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //表的更新
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }



}
