/*
 * Stores the user's favorite comics in a local SQLite table, comic_favorite, and exposes it both
 * through static helper methods and through the standard ContentProvider
 * query/insert/update/delete calls. Both paths share the static dbHelper, which onCreate builds,
 * so the provider must be created before any static method runs. A row usually starts as a bare
 * comic id from saveFavoriteRecords and gets its name and details later from updateDetails. Only
 * rows with a name and an operate value other than -1 are returned by getFavorites. markRemoved
 * sets operate to -1, getRecordsSince serializes rows changed after a time, and clearFavorites
 * deletes rows.
 */
package com.sysato.comic.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.FavoriteUpdateResult;
import com.sysato.comic.models.GetFavoriteDetailResult;

import app.auth.AppConfig;
import lib.comic.app.data.util.TimeUtil;
import lib.comic.app.data.util.UriSelectionUtil;
import lib.comic.app.favorite.FavoriteRecord;
import lib.comic.app.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 内容提供器类，实现漫画收藏信息的存取
 */
public class ComicFavoriteProvider extends ContentProvider {

    public static final String TAG = LogUtil.createTag("ComicFavoriteProvider");
    public static String getTag() {
        return TAG;
    }

    /**
     * Set only in onCreate; the static methods call getWritableDatabase on it directly, so calling
     * them before the provider is created throws a NullPointerException.
     */
    public static DatabaseHelper dbHelper;

    public static final String AUTHORITY = AppConfig.AUTHORITY;
    /**
     * Base URI of the collection; insert appends the new SQLite row id to it to build the returned
     * item URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/comic_favorite");

    /**
     * Columns read by getRecordsSince; the other queries list their columns inline or pass null
     * for all columns.
     */
    public static final String[] PROJECTION;

    /**
     * Maps the bare collection path to TYPE_COMIC_FAVORITE and the path with one numeric segment
     * to TYPE_COMIC_FAVORITE_ITEM; every other URI yields NO_MATCH, which the CRUD overrides
     * reject with an IllegalArgumentException.
     */
    public static UriMatcher uriMatcher;
    private static final int TYPE_COMIC_FAVORITE = 1;
    private static final int TYPE_COMIC_FAVORITE_ITEM = 2;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "comic_favorite", TYPE_COMIC_FAVORITE);
        uriMatcher.addURI(AUTHORITY, "comic_favorite/#", TYPE_COMIC_FAVORITE_ITEM);
        PROJECTION = new String[]{"id", "recent_date", "operate"};
    }

    /**
     * 把本地收藏记录中指定ID的项目标记为已移除
     * @param result    需要标记的收藏项目ID
     */
    public static boolean markRemoved(ArrayList<Integer> result) {
        // A null list returns true without opening the database, and only a failure to open it
        // returns false. Ids with no local row are skipped rather than inserted, so the mark only
        // applies to rows already saved.
        if (result != null) {
            SQLiteDatabase db;
            try {
                // The catch uses android.database.SQLException, the parent of SQLiteException, so
                // it also covers other database errors thrown while opening.
                db = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                return false;
            }
            db.beginTransaction();
            for (Integer i : result) {
                // Closes the cursor before the update so no cursor stays open across the write.
                Cursor cursor = db.query("comic_favorite",
                        new String[]{"id"},
                        "id=" + i, null, null, null, null);

                boolean exists = cursor != null && cursor.getCount() > 0;
                if (cursor != null) {
                    cursor.close();
                }
                if (exists) {

                    ContentValues entry = new ContentValues();
                    // Refreshing recent_date together with operate -1 makes getRecordsSince report
                    // the removal on its next call with an earlier since value.
                    entry.put("recent_date",
                            TimeUtil.now());
                    entry.put("operate",
                            -1);

                    db.update("comic_favorite", entry,
                            "id = " + i, null);
                }
            }
            // endTransaction commits only after setTransactionSuccessful; without this call every
            // update in the loop would be rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    /**
     * 删除本地收藏记录中的指定ID的项目
     * @param deleteIds     需要删除的漫画ID，ID批量存储在数组中
     */
    public static void deleteByIds(String[] deleteIds) {
        // Each id string is placed as-is after "id = ", so it must be a numeric literal; for
        // example "42" deletes the rows with comic id 42. A null or empty array, or a database
        // that cannot be opened, leaves the table unchanged.
        if (deleteIds != null && deleteIds.length != 0) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                return;
            }
            db.beginTransaction();
            for (String id : deleteIds) {
                db.delete("comic_favorite",
                        "id = " + id, null);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * 从收藏列表中删除记录
     * @param all   true表示删除全部记录
     *              false表示只删除操作状态为移除的记录
     */
    public static void clearFavorites(boolean all) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return;
        }
        db.beginTransaction();
        // Passing false removes only the rows that markRemoved flagged, leaving active favorites
        // in place.
        if (all) {
            // 从收藏列表中删除所有的收藏记录
            db.delete("comic_favorite", null, null);
        } else {
            // 从收藏列表中删除操作状态为移除的记录
            db.delete("comic_favorite",
                    "operate = -1",
                    null);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 查询记录中属于收藏的所有项目
     * @return  查询到的所有收藏项目
     */
    public synchronized static ArrayList<ComicDetailResult.ComicDetail> getFavorites() {
        // Rows with a null name are still waiting for updateDetails and are left out. The sort
        // puts rows with is_new set first, then the most recently updated ones. If the database
        // cannot be opened, an empty list is returned.
        ArrayList<ComicDetailResult.ComicDetail> result = new ArrayList<ComicDetailResult.ComicDetail>();
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return result;
        }
        db.beginTransaction();
        // 查询名称不为空且未被移除的项目
        Cursor cursor = db.query("comic_favorite", null,
                "name IS NOT NULL AND operate != -1 ",
                null, null, null, "is_new DESC, updated_at DESC, recent_date DESC");

        if (cursor != null) {
            // The loop runs exactly getCount times after moveToFirst, so each row is read once.
            int rows = cursor.getCount();
            if (rows > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < rows; i++) {
                    ComicDetailResult.ComicDetail item = new ComicDetailResult.ComicDetail();
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    item.episodes_count = cursor.getInt(cursor.getColumnIndexOrThrow("episode_count"));
                    item.img_url = cursor.getString(cursor.getColumnIndexOrThrow("cover"));
                    item.status = cursor.getInt(cursor.getColumnIndexOrThrow("episode_status"));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    item.author = cursor.getString(cursor.getColumnIndexOrThrow("actor"));
                    item.favoriteNew = cursor.getInt(cursor.getColumnIndexOrThrow("is_new"));
                    // Fixed value given to every item built here; it is not read from the table.
                    item.type = 1;
                    result.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        return result;
    }

    /**
     * 将收藏列表记录保存到本地
     * @param records   存放收藏列表记录
     */
    public static boolean saveFavoriteRecords(ArrayList<FavoriteRecord> records) {
        // Upsert keyed on the comic id. An existing row gets id, recent_date and operate 0, so a
        // record previously marked -1 becomes active again; for example, record id 7 with time 100
        // turns a removed row into operate 0 with recent_date 100. New rows have no name, so
        // getUnfavoritedIds lists them until updateDetails fills them in.
        if (records != null) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                return false;
            }
            db.beginTransaction();
            // 先检查数据库中是否已经存在该项目对应的记录，如果有则更新，
            // 如果没有，则新增一条记录
            for (FavoriteRecord record : records) {
                Cursor cursor = db.query("comic_favorite",
                        new String[]{ "id" },
                        "id=" + record.id,
                        null, null, null, null);
                // When the cursor is null, that record is neither updated nor inserted.
                if(cursor != null) {
                    ContentValues entry = new ContentValues(3);     // 新建一个记录集合
                    entry.put("id", record.id);
                    entry.put("recent_date", record.time);
                    entry.put("operate", 0);
                    if (cursor.getCount() > 0) {
                        // 更新
                        db.update("comic_favorite", entry,
                                "id=" + record.id, null);
                    } else {    // 新增
                        db.insert("comic_favorite", null, entry);
                    }
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    /**
     * 从本地保存的收藏列表中查询改变时间在since之后的所有收藏项目的记录，
     * 按 id:1:operate:recent_date, 的格式拼接成字符串
     * @param since    记录改变时间的下限
     */
    public static String getRecordsSince(long since) {
        // Each row becomes "id:1:operate:recent_date,"; for example, id 7 with operate -1 and
        // recent_date 1600 gives "7:1:-1:1600,". The list ends with a trailing comma. The
        // comparison is strict, so a row whose recent_date equals since is excluded. Removed rows
        // are included, and the result is "" when no rows match or the database cannot be opened.
        SQLiteDatabase db;
        String result = "";
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return result;
        }
        db.beginTransaction();
        String selection = "recent_date > " + since;
        Cursor cursor = db.query("comic_favorite", PROJECTION,
                selection, null, null, null,
                "is_new DESC, updated_at DESC, recent_date DESC");
        if (cursor != null) {
            int rows = cursor.getCount();
            if (rows > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < rows; i++) {
                    result += cursor.getInt(cursor.getColumnIndexOrThrow(
                            "id")) + ":"
                            + "1" + ":"
                            + cursor.getInt(cursor.getColumnIndexOrThrow(
                                    "operate")) + ":"
                            + cursor.getLong(cursor.getColumnIndexOrThrow(
                                    "recent_date")) + ",";
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return result;
    }

    /**
     * 查询本地收藏列表中没有名字信息的漫画ID，
     * 以逗号分隔拼接成字符串
     * @param limit     最大的查询记录条数
     */
    public static String getUnfavoritedIds(int limit) {
        // Builds a comma-terminated id list; for example, rows 3 and 9 give "3,9,". The limit
        // becomes the SQL LIMIT clause, and "" is returned when nothing matches.
        SQLiteDatabase db;
        String result = "";
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return result;
        }
        db.beginTransaction();
        Cursor cursor = db.query("comic_favorite",
                new String[]{ "id" },
                "name IS NULL",
                null, null, null,
                "is_new DESC, updated_at DESC, recent_date DESC",
                String.valueOf(limit));
        if (cursor != null) {
            int rows = cursor.getCount();
            if (rows > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < rows; i++) {
                    result += cursor.getInt(cursor.getColumnIndexOrThrow(
                            "id")) + ",";
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return result;
    }

    /**
     * Only ids that already have a local row are updated; others are ignored. Writing comic.title
     * into the name column makes the row visible to getFavorites, and operate is reset to 0. A
     * null array returns true without opening the database.
     */
    public static boolean updateDetails(GetFavoriteDetailResult.FavoriteDetail[] comics) {
        if (comics != null) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                return false;
            }
            db.beginTransaction();
            for (GetFavoriteDetailResult.FavoriteDetail comic : comics) {
                // 查询数据库中是否已经存在该项目记录
                Cursor cursor = db.query("comic_favorite",
                                new String[]{"id"},
                                "id=" + comic.id,
                                null, null, null, null);
                // 存在则更新，不存在则跳过
                boolean exists = cursor != null && cursor.getCount() > 0;
                if (cursor != null) {
                    cursor.close();
                }
                if (exists) {
                    ContentValues entry = new ContentValues(7);
                    entry.put("cover", comic.img_url);
                    entry.put("actor", comic.author);
                    entry.put("episode_count", comic.episodes_count);
                    entry.put("episode_status", comic.status);
                    entry.put("name", comic.title);
                    entry.put("operate",
                            0);
                    db.update("comic_favorite", entry,
                            "id=" + comic.id,
                            null);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    /**
     * 从更新的漫画中挑选出本地收藏了的，保存本地收藏记录中已更新的项目，
     * 并返回已更新的项目
     * @param updates    更新的项目列表
     */
    public static ArrayList<FavoriteUpdateResult.FavoriteUpdateItem> markUpdatedItems(ArrayList<FavoriteUpdateResult.FavoriteUpdateItem> updates) {
        // First loads every local row into a map of comic id to episode_count; if an id appears
        // twice, the later row wins. Then each update whose episodes_count is higher is written
        // back with is_new 1, which puts it at the top of getFavorites, and is returned. For
        // example, a local count of 10 and an update count of 12 is stored and returned, while 10
        // against 10 is skipped.
        ArrayList<FavoriteUpdateResult.FavoriteUpdateItem> result = new ArrayList<FavoriteUpdateResult.FavoriteUpdateItem>();
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return result;      // 获取数据库失败，返回空结果
        }
        db.beginTransaction();
        // Reused for every matching item; each use overwrites the same four keys, so no value
        // carries over from a previous item.
        ContentValues entry = new ContentValues(4);
        Cursor cursor = db.query("comic_favorite",
                // 查询集数属性和漫画ID属性两组字段
                new String[]{"episode_count",
                        "id"},
                null, null, null, null, null);
        if (cursor != null) {
            HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
            // 移动到第一行
            cursor.moveToFirst();
            int count = cursor.getCount();
            // 逐个遍历
            for (int i = 0; i < count; i++) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "id"));
                int episodeCount = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "episode_count"));
                map.put(id, episodeCount);      // 建立ID到集数的索引
                // 移动到下一行
                cursor.moveToNext();
            }
            cursor.close();             // 查询结束用后就关闭
            for (FavoriteUpdateResult.FavoriteUpdateItem item : updates) {
                // Update ids without a local row are skipped.
                Integer episodeCount = map.get(item.id);
                // 如果更新后的集数多于本地记录的集数
                if (episodeCount != null && item.episodes_count > episodeCount) {
                    entry.put("is_new", 1);
                    entry.put("pay_status", item.fee_type);
                    entry.put("episode_count", item.episodes_count);
                    entry.put("updated_at", item.updated_at);
                    db.update("comic_favorite", entry,
                            "id=?",
                            new String[]{String.valueOf(item.id)});   // 更新
                    // 添加该更新了的收藏了的项目到队列
                    result.add(item);
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return result;
    }

    /**
     * Returns -1 when the database cannot be opened. For item URIs,
     * UriSelectionUtil.buildSelection builds the where clause from the URI and the caller's
     * selection. Unlike insert, this method sends no change notification.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return -1;
        }
        switch (uriMatcher.match(uri)) {
            case TYPE_COMIC_FAVORITE:
                return db.delete("comic_favorite",
                        selection, selectionArgs);
            case TYPE_COMIC_FAVORITE_ITEM:
                return db.delete("comic_favorite",
                        UriSelectionUtil.buildSelection(uri, selection), selectionArgs);
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);

    }

    /**
     * Collection and single-row URIs get the dir and item MIME types respectively; the match
     * drives this just as it does for the CRUD calls.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case TYPE_COMIC_FAVORITE:
                return "vnd.android.cursor.dir/vnd.sysato.comic.comic_favorite";
            case TYPE_COMIC_FAVORITE_ITEM:
                return "vnd.android.cursor.item/vnd.sysato.comic.comic_favorite";
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);
    }

    /**
     * Only the collection URI is accepted; an item URI raises SQLException. The appended id is the
     * SQLite row id, which _id INTEGER PRIMARY KEY aliases, not the comic id; for example, row 5
     * gives CONTENT_URI/5. Observers of that URI are notified.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return null;
        }
        long rowId;

        if (uriMatcher.match(uri) == TYPE_COMIC_FAVORITE) {
            rowId = db.insert("comic_favorite",
                    null, values);
            // SQLiteDatabase.insert returns -1 on failure; then null is returned.
            if (rowId < 0) {
                return null;
            }
            Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowId);

            getContext().getContentResolver().notifyChange(_uri, null);

            return _uri;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    /**
     * Builds the helper only; SQLiteOpenHelper opens or creates the database file on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Uses the readable database and returns the cursor open, so the caller must close it. Returns
     * null if the database cannot be opened.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return null;
        }
        Cursor c;
        switch (uriMatcher.match(uri)) {
            case TYPE_COMIC_FAVORITE:
                c = db.query("comic_favorite", projection,
                        selection, selectionArgs, null, null, sortOrder);
                return c;
            case TYPE_COMIC_FAVORITE_ITEM:
                c = db.query("comic_favorite", projection,
                        UriSelectionUtil.buildSelection(uri, selection), selectionArgs, null, null, sortOrder);
                return c;

        }
        throw new IllegalArgumentException("Unknown URI:" + uri);
    }

    /**
     * Mirrors delete: it returns -1 when the database cannot be opened, builds item selections
     * with UriSelectionUtil, and sends no change notification.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return -1;
        }
        switch (uriMatcher.match(uri)) {
            case TYPE_COMIC_FAVORITE:
                return db.update("comic_favorite", values,
                        selection, selectionArgs);
            case TYPE_COMIC_FAVORITE_ITEM:
                return db.update("comic_favorite", values,
                        UriSelectionUtil.buildSelection(uri, selection), selectionArgs);
        }
        throw new IllegalArgumentException("Unknown URI:" + uri);
    }

    /**
     * 本地收藏表格数据库创建和版本更新管理类
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Schema version 6. When a lower version is found on disk, onUpgrade runs with that old
         * version number.
         */
        public DatabaseHelper(Context context) {
            super(context, "comic_favorite.db", null,
                    6);
        }

        /**
         * Fresh installs get the version-6 schema with operate and updated_at already present, so
         * onUpgrade does not run for them. id holds the comic id and has no UNIQUE constraint;
         * only _id is unique.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // 创建本地收藏表
            db.execSQL("CREATE TABLE comic_favorite"
                    + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "id INTEGER,"
                    + "cover TEXT,"
                    + "name TEXT,"
                    + "actor TEXT,"
                    + "pay_status INTEGER,"
                    + "episode_status INTEGER,"
                    + "is_favorite INTEGER,"
                    + "is_new INTEGER,"
                    + "recent_date INTEGER,"
                    + "episode_count INTEGER,"
                    + "updated_at INTEGER,"
                    + "operate INTEGER "
                    + ");");
        }

        /**
         * Versions 1 and 2 add both columns and convert times, version 3 adds updated_at and then
         * falls through to version 4's conversion, and version 5 changes nothing. Rows above
         * 100000000000 are treated as milliseconds, so 1500000000000 becomes 1500000000, while
         * 1500000000 is left alone. Any other old version returns here and skips the operate check
         * below.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.log(getTag(), "onUpgrade: oldVersion = " + oldVersion);
            switch (oldVersion) {
                case 1:     // 版本号是1，没有Operate字段，需要增加上
                case 2:     // 版本号为2，仍然没有Operate字段，补上
                    // 把表格的操作属性添加进去
                    db.execSQL("ALTER TABLE comic_favorite ADD operate INTEGER DEFAULT 0");
                    // 没有 Updated_at 字段
                    db.execSQL("ALTER TABLE comic_favorite ADD updated_at INTEGER DEFAULT 0");
                    // 将原来的时间戳转换为秒
                    db.execSQL("UPDATE comic_favorite SET recent_date = recent_date/1000 "
                            + " WHERE recent_date > 100000000000");
                    break;
                case 3:     // 版本号是3，已经包括了Operate字段，但是时间还是毫秒
                    // 新增updated_at 字段
                    db.execSQL("ALTER TABLE comic_favorite ADD updated_at INTEGER DEFAULT 0");
                // 继续执行下面的时间戳转换
                case 4:
                    // 把原来的时间戳转换为秒
                    db.execSQL("UPDATE comic_favorite SET recent_date = recent_date/1000 "
                            + " WHERE recent_date > 100000000000");
                    break;
                case 5:
                    break;
                default:
                    return;
            }

            // 上面的版本检查可能不能覆盖所有的情况，所以如果任何原因使得老版本的数据库中没有了operate字段，
            // 则补上
            if (!hasOperateColumn(db)) {
                // Reached only for old versions 1 through 5, after the switch breaks.
                LogUtil.log(getTag(), "onUpgrade: 添加数据库中缺少的OPERATE字段");
                db.execSQL("ALTER TABLE comic_favorite ADD operate INTEGER DEFAULT 0");
            }
        }

        /**
         * Searches the stored CREATE TABLE text in sqlite_master for "operate". ALTER TABLE ADD
         * rewrites that text, so an added column is found too. LIKE matching is case-insensitive
         * for ASCII, and any query error yields false.
         */
        public final boolean hasOperateColumn(SQLiteDatabase db) {
            Cursor c = null;
            boolean result = false;
            try {
                c = db.rawQuery("select * from sqlite_master where name = ? " +
                                "and sql like ?",
                        new String[] {"comic_favorite", "%operate%"});
                if (c != null && c.moveToFirst()) {
                    result = true;
                }
            } catch (Exception e) {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                return result;
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            return result;
        }
    }
}
