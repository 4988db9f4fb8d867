package com.sysato.comic.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Single-table provider for detail_episodes_order.db. Every method below works on the one table
 * whatever URI is passed.
 */
public class DetailEpisodesOrderProvider extends ContentProvider {

    private static class DetailEpisodesOrderDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "detail_episodes_order.db";
        /**
         * onUpgrade has no steps, so raising this version leaves existing tables as they are
         * unless a step is added there.
         */
        private static final int DATABASE_VERSION = 1;

        public DetailEpisodesOrderDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each row pairs a detail_id with an episodes_order value. No uniqueness is declared,
            // so repeated inserts for one detail_id create separate rows.
            db.execSQL("CREATE TABLE detail_episodes_order ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "detail_id INTEGER,"
                    + "episodes_order INTEGER "
                    + ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {

        }
    }

    private static DetailEpisodesOrderDbHelper dbHelper;


    public static final Uri CONTENT_URI = Uri.parse("content://" + "com.sysato.comic.detail_episodes_order"
            + "/detail_episodes_order");

    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the table path is registered, and no method here consults the matcher.
        uriMatcher.addURI("com.sysato.comic.detail_episodes_order", "detail_episodes_order", 1);

    }

    /**
     * 返回值:true 创建自定义或对应的容器成功，false：创建自定义或对应的容器失败
     * <p/>
     * 功能描述:创建自定义或对应的容器实例
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DetailEpisodesOrderDbHelper(this.getContext());
        return true;
    }

    /**
     * @param uri           URI
     * @param projection    要返回的数据列
     * @param selection     选择条件
     * @param selectionArgs 选择条件的参数
     * @param sortOrder     排序的SQL语句
     * @see ContentProvider#query(Uri, String[], String, String[], String)
     * <p/>
     * 返回数据库查询游标
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return cursor;
        }

        // The URI is not inspected. Projection, selection and sortOrder go straight to the table.
        cursor = db.query("detail_episodes_order", projection,
                selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    /**
     * @param uri URI
     * @see ContentProvider#getType(Uri)
     * <p/>
     * 返回内容类型
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // The same item type is returned for every URI, including the table URI.
        return "vnd.android.cursor.item/vnd.sysato.comic.detail_episodes_order";
    }

    /**
     * @param uri       URI
     * @param values    数据内容值集合
     * @see ContentProvider#insert(Uri, ContentValues)
     * <p/>
     * 返回插入行的URI
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return insertUri;
        }


        // The insert goes to the table whatever the URI. Observers are notified on the new row's
        // URI under CONTENT_URI.
        final long rowId = db.insert("detail_episodes_order", null, values);
        if (rowId < 0) {
            return insertUri;
        }
        insertUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(insertUri, null);
        return insertUri;

    }

    /**
     * 删除数据库中行
     *
     * @param uri           URI
     * @param selection     选择条件
     * @param selectionArgs 选择条件的参数
     * @see ContentProvider#delete(Uri, String, String[])
     * <p/>
     * 返回删除的行数
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // -1 is returned only when the database cannot be opened. Delete notifies observers on
        // CONTENT_URI when rows are removed.
        int count = -1;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return count;
        }
        count = db.delete("detail_episodes_order", selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

    /**
     * @param uri           URI
     * @param values        更新的数据
     * @param selection     选择条件
     * @param selectionArgs 选择条件的参数
     * @see ContentProvider#update(Uri, ContentValues, String, String[])
     * <p/>
     * 返回更新的行数
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // -1 is returned only when the database cannot be opened. Update notifies observers on
        // CONTENT_URI when rows are changed.
        int count = -1;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return count;
        }
        count = db.update("detail_episodes_order", values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        }
        return count;
    }

}
