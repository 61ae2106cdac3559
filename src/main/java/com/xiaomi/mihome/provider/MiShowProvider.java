/*
 * Publishes the table managed by DBWhitelistHelper through a ContentProvider. The bare table URI
 * addresses all rows, while a numeric id suffix is recognized only by getType; query, insert,
 * delete and update accept just the bare URI, pass selection arguments straight to SQLite, and
 * throw IllegalArgumentException otherwise. Only insert returns a row URI and notifies observers.
 */
package com.xiaomi.mihome.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MiShowProvider extends ContentProvider {

    /**
     * Clients reach this provider by this authority; CONTENT_URI and both matcher entries are
     * built from it.
     */
    public static final String AUTHORITY = "com.xiaomi.mihomemanager.whitelistProvider";

    //path
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + DBWhitelistHelper.TABLE_NAME);

    /**
     * Unregistered URIs match NO_MATCH, which sends each method to its exception path.
     */
    private static final UriMatcher MATCHER =
            new UriMatcher(UriMatcher.NO_MATCH);

    //用于匹配不带参数的code
    private static final int CODE_NOPARAM = 1;
    //用于匹配带参数的code
    private static final int CODE_PARAM = 2;

    static {
        //称为UrlMatcher,能匹配content://com.xiaomi.mihomemanager.whitelistProvider/packageName
        //的currentUri就返回CODE_NOPARAM(表示不带参数)
        //可以看出：#："匹配任意长度数字", *：匹配任意长度文字
        MATCHER.addURI(AUTHORITY, DBWhitelistHelper.TABLE_NAME, CODE_NOPARAM);
        //content://com.xiaomi.mihomemanager.whitelistProvider/packageName/100
        //currentUri就返回CODE_PARAM(表示带参数)
        MATCHER.addURI(AUTHORITY, DBWhitelistHelper.TABLE_NAME + "/#", CODE_PARAM);
    }
    private DBWhitelistHelper mHelper;
    @Override
    public boolean onCreate()
    {
        mHelper = DBWhitelistHelper.getInstance(getContext());

        // getInstance always returns an instance, so this always reports success.
        return (mHelper != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        //这里通过getReadableDatabase获取可读的数据库，这里不区分权限哈
        SQLiteDatabase db = mHelper.getReadableDatabase();

        //使用matcher类判断当前uri
        switch (MATCHER.match(uri))
        {
            // An id-suffixed URI reaches the default branch, so a single row must be picked
            // through selection instead.
            case CODE_NOPARAM:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI "
                        + uri);

        }
        // No grouping or having clause is applied; the open cursor goes back to the caller, who
        // must close it.
        Cursor cursor = db.query(DBWhitelistHelper.TABLE_NAME, projection, selection, selectionArgs,
                                 null, null, sortOrder);

        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        // For example, the bare URI yields vnd.android.cursor.dir/packageName and an id-suffixed
        // one vnd.android.cursor.item/packageName.
        switch (MATCHER.match(uri)) {
            case CODE_NOPARAM:
                //和文件一样，我们也通过mime type来区分表的类型，这里是没有id的
                return "vnd.android.cursor.dir/" + DBWhitelistHelper.TABLE_NAME;

            case CODE_PARAM:
                //这里表示的单条数据
                return "vnd.android.cursor.item/" + DBWhitelistHelper.TABLE_NAME;
        }

        throw new IllegalArgumentException("this is unkown uri:" + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {
        //插入肯定是要写数据库了
        SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        //数据库插入数据库之后会，返回数据库插入的数据的id值
        long rowId;
        Uri rowUri;

        // Only the bare URI inserts; the id-suffixed form falls through the switch to the
        // IllegalArgumentException.
        switch (MATCHER.match(uri)) {
            case CODE_NOPARAM:
                //添加一个不带id的插入，就直接插入
                rowId = sqlDB.insert(DBWhitelistHelper.TABLE_NAME, null, initialValues);
                //如果成功返回一个大于0的rowId
                if (rowId > 0) {
                    //将刚刚插入数据库的id追加到uri上得到一个新的完整的uri,eg:
                    // content://
                    // com.xiaomi.mihomemanager.whitelistProvider/packageName/2
                    rowUri = ContentUris.appendId(uri.buildUpon(), rowId).build();
                    //通知数据库改变,比如重新查询,重新加载数据什么的。
                    getContext().getContentResolver().notifyChange(rowUri, null);
                    //返回新的完整的uri
                    return rowUri;
                }
                // SQLiteDatabase.insert returns -1 on failure, so any non-positive id ends here; a
                // rowId of 2 would instead have returned .../packageName/2.
                throw new SQLException("Failed to insert row into " + uri);

        }
        //如果上面的代码判断没有进入就会运行到这里了，抛异常啦亲。
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        switch (MATCHER.match(uri))
        {
            //不带id的就直接删，删除要写库哈
            case CODE_NOPARAM:
                // A null selection removes every row; the deleted count is returned and, unlike
                // insert, no change notification is sent.
                return mHelper.getWritableDatabase().delete(DBWhitelistHelper.TABLE_NAME, selection, selectionArgs);

        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        switch (MATCHER.match(uri)) {
            //不带id的就直接更新
            case CODE_NOPARAM:
                // Returns the number of rows changed, again without notifying observers.
                return mHelper.getWritableDatabase().update(DBWhitelistHelper.TABLE_NAME, values,
                        selection, selectionArgs);
        }

        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
