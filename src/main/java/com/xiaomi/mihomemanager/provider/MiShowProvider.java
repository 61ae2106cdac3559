/*
 * Shares the packageName table of Whitelist.db through a ContentProvider. The UriMatcher sorts
 * URIs into the table URI and the table URI followed by a numeric id. query, insert, delete and
 * update accept only the table form and throw IllegalArgumentException for anything else, while
 * getType also answers the id form. Insert returns the new row's URI and notifies observers of it.
 * Delete and update return the affected row counts without sending any change notification.
 */
package com.xiaomi.mihomemanager.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MiShowProvider extends ContentProvider {

    public static final String AUTHORITY = "com.xiaomi.mihomemanager.whitelistProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DBWhitelistHelper.TABLE_NAME);
    /**
     * Starts from NO_MATCH, so a URI fitting neither pattern matches -1 and falls into the default
     * branches.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CODE_NOPARAM = 1;
    private static final int CODE_PARAM = 2;
    private DBWhitelistHelper mHelper;

    static {
        MATCHER.addURI(AUTHORITY, DBWhitelistHelper.TABLE_NAME, CODE_NOPARAM);
        // The "#" wildcard matches one numeric path segment, such as packageName/5.
        MATCHER.addURI(AUTHORITY, DBWhitelistHelper.TABLE_NAME + "/#", CODE_PARAM);
    }

    @Override
    public boolean onCreate() {
        // Only fetches the helper; the database itself opens on the first read or write. The
        // result is true whenever a helper object exists.
        mHelper = DBWhitelistHelper.getInstance(getContext());
        return mHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The database opens before the URI is checked, so even a rejected URI opens it.
        SQLiteDatabase db = mHelper.getReadableDatabase();

        switch (MATCHER.match(uri)) {
            case CODE_NOPARAM: {
                return db.query(DBWhitelistHelper.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
            }
            default:
                // Id URIs land here too, since only the whole-table form is queried.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CODE_NOPARAM:
                return "vnd.android.cursor.dir/" + DBWhitelistHelper.TABLE_NAME;
            case CODE_PARAM:
                return "vnd.android.cursor.item/" + DBWhitelistHelper.TABLE_NAME;
            default:
                throw new IllegalArgumentException("this is unkown uri:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // 获得一个可写的数据库
        SQLiteDatabase db = mHelper.getWritableDatabase();

        switch (MATCHER.match(uri)) {
            case CODE_NOPARAM:
                // 插入数据
                long n = db.insert(DBWhitelistHelper.TABLE_NAME, null, contentValues);
                // 如果成功插入数据了
                if (n > 0) {
                    // db.insert returns the new row id, or -1 on failure. For example, row id 7
                    // yields the table URI with /7 appended, and that URI is what gets notified
                    // and returned.
                    Uri uri2 = ContentUris.appendId(uri.buildUpon(), n).build();
                    // 通知数据改变了
                    getContext().getContentResolver().notifyChange(uri2, null);
                    // 返回这个uri
                    return uri2;
                } else {
                    // 插入失败，则抛出异常
                    throw new SQLException("Failed to insert row into " + uri);
                }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case CODE_NOPARAM:
                // A null selection deletes every row in the table, and the count of removed rows
                // is returned.
                return mHelper.getWritableDatabase().delete(DBWhitelistHelper.TABLE_NAME, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case CODE_NOPARAM:
                // Returns the number of rows changed; observers are not told of the update.
                return mHelper.getWritableDatabase().update(DBWhitelistHelper.TABLE_NAME, contentValues, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
