/*
 * Keeps the user's favorite books in a local SQLite table and exposes it both as an Android
 * ContentProvider and through static helpers that other code calls directly. onCreate builds the
 * shared static DatabaseHelper, so every static helper needs the provider to have been created
 * first. A row enters through saveFavorites with only a book id, a date and an operate of 0, and
 * it gets its display fields from updateFavoriteDetails. applyFavoriteUpdates sets its is_new
 * flag, and markUnfavorited marks it removed by setting operate to -1 while keeping the row.
 * getFavoriteComics lists named rows that are not marked removed, getFavoriteSyncString serializes
 * rows changed after a date, and clearFavorites or deleteByIds delete rows for good.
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

import h.n.a.p.e.TimeUtil;
import h.n.a.p.e.UriSelectionUtil;
import h.n.a.r0.FavoriteRecord;
import app.auth.AppConfig;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据结构：
 * Integer id key
 * Integer book_id book id
 * Integer recent_date operate time时间戳 单位秒
 * Integer type book type
 * String cover cover url
 * String name book name
 * Integer episode_status book status 开播完本
 * Integer pay_status book pay status 收费非收费
 * Integer is_new 是否有新内容
 * String actor book actor
 */
public class BookFavoriteProvider extends ContentProvider {
    /**
     * Authority shared by CONTENT_URI and both UriMatcher registrations, so all three resolve
     * against the same provider.
     */
    public static final String authority = AppConfig.AUTHORITY;
    /**
     * Match code for the whole table; the static block registers the literal 1, so this constant
     * and that literal must change together.
     */
    private static final int CHANGES = 1;
    /**
     * Match code for a single row; the static block registers the literal 2, so this constant and
     * that literal must change together.
     */
    private static final int CHANGE_ID = 2;
    public static final Uri CONTENT_URI = Uri.parse("content://" + authority
            + "/book_favorite");

    /**
     * Used both as the SQL table name and, as a literal, as the path segment registered with the
     * matcher.
     */
    public static final String TABLE = "book_favorite";

    // 数据库常量
    public static final String FLD_ID = "_id";
    public static final String FLD_BOOK_ID = "book_id";
    public static final String FLD_RECENT_DATE = "recent_date";
    public static final String FLD_TYPE = "type";
    public static final String FLD_COVER = "cover";
    public static final String FLD_NAME = "name";
    public static final String FLD_STATUS = "episode_status";
    public static final String FLD_PAY_STATUS = "pay_status";
    public static final String FLD_IS_NEW = "is_new";
    /**
     * Stored episode count that applyFavoriteUpdates compares against incoming counts to decide
     * whether a book has new content.
     */
    public static final String FLD_EPISODE_COUNT = "episode_count";

    public static final String FLD_ACTOR = "actor";

    public static final String FLD_UPDATED_AT = "updated_at";

    /**
     * Set to 0 by saveFavorites and updateFavoriteDetails and to -1 by markUnfavorited; rows at -1
     * are hidden from getFavoriteComics and deleted by clearFavorites(false).
     */
    public static final String FLD_OPERATE = "operate";

    public static UriMatcher uriMatcher;

    /**
     * Static and null until onCreate assigns it; every static helper dereferences it without a
     * null check.
     */
    public static DatabaseHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "book_favorite", 1);
        // The # wildcard matches one numeric segment, so book_favorite/7 yields CHANGE_ID while
        // plain book_favorite yields CHANGES.
        uriMatcher.addURI(authority, "book_favorite/#", 2);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(final Context context) {
            // Schema version 4; raising it needs a matching case in onUpgrade, because any other
            // old version returns there without changes.
            super(context, "book_favorite.db", null, 4);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + FLD_ID+ " INTEGER PRIMARY KEY,"
                    + FLD_BOOK_ID+ " INTEGER,"
                    + FLD_COVER+ " TEXT,"
                    + FLD_NAME+ " TEXT,"
                    + FLD_ACTOR+ " TEXT,"
                    + FLD_PAY_STATUS+ " INTEGER,"
                    + FLD_STATUS+ " INTEGER,"
                    + FLD_IS_NEW+ " INTEGER,"
                    + FLD_RECENT_DATE+ " INTEGER,"
                    + FLD_TYPE+ " INTEGER,"
                    + FLD_EPISODE_COUNT+ " INTEGER,"
                    + FLD_UPDATED_AT+ " INTEGER,"
                    + FLD_OPERATE + " INTEGER"
                    + " );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A database from version 1 lacks both operate and updated_at, one from version 2
            // lacks only updated_at, and one from version 3 has both. These three cases then fall
            // through to the shared UPDATE, while any other old version returns early.
            switch (oldVersion) {
                case 1:
                    db.execSQL("ALTER TABLE " + TABLE + " ADD " + FLD_OPERATE + " INTEGER"
                            + " DEFAULT 0");
                    db.execSQL("ALTER TABLE " + TABLE + " ADD " + FLD_UPDATED_AT + " INTEGER"
                            + " DEFAULT 0");
                    break;
                case 2:
                    db.execSQL("ALTER TABLE " + TABLE + " ADD " + FLD_UPDATED_AT + " INTEGER"
                            + " DEFAULT 0");
                    break;
                case 3:
                    break;
                default:
                    return;
            }
            // Divides recent_date by 1000 only where it exceeds the threshold, so 1600000000000
            // becomes 1600000000 to match the seconds unit in the class comment. Values at or
            // below the threshold are left as they are.
            db.execSQL("UPDATE " + TABLE + " SET " + FLD_RECENT_DATE + " = "
                    + FLD_RECENT_DATE + "/1000 "
                    + " WHERE " + FLD_RECENT_DATE + " > 100000000000");
        }
    }

    /**
     * 获取收藏漫画
     */
    public static synchronized ArrayList<ComicDetailResult.ComicDetail> getFavoriteComics() {
        ComicDetailResult.ComicDetail item;
        ArrayList<ComicDetailResult.ComicDetail> list = new ArrayList<ComicDetailResult.ComicDetail>();
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return list;
        }
        db.beginTransaction();
        // Rows with a null name are skipped because saveFavorites stores only ids, so these rows
        // still wait for updateFavoriteDetails. Rows with operate -1 are skipped as unfavorited.
        // Results are ordered by new content first, then by newest updated_at, then by newest
        // recent_date.
        Cursor cursor = db.query(TABLE, null,
                FLD_NAME
                        + " IS NOT NULL AND "
                        + FLD_OPERATE + " != -1 ",
                null, null, null, FLD_IS_NEW + " DESC, "
                        + FLD_UPDATED_AT + " DESC, "
                        + FLD_RECENT_DATE + " DESC");
        if (cursor != null) {
            int rows = cursor.getCount();
            if (rows > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < rows; i++) {
                    item = new ComicDetailResult.ComicDetail();
                    item.id = cursor.getInt(cursor.getColumnIndexOrThrow(FLD_BOOK_ID));
                    item.episodes_count = cursor.getInt(cursor.getColumnIndexOrThrow(FLD_EPISODE_COUNT));
                    item.img_url = cursor.getString(cursor.getColumnIndexOrThrow(FLD_COVER));
                    item.status = cursor.getInt(cursor.getColumnIndexOrThrow(FLD_STATUS));
                    item.name = cursor.getString(cursor.getColumnIndexOrThrow(FLD_NAME));
                    item.author = cursor.getString(cursor.getColumnIndexOrThrow(FLD_ACTOR));
                    item.favoriteNew = cursor.getInt(cursor.getColumnIndexOrThrow(FLD_IS_NEW));
                    // Every item gets the fixed type 3, the same constant getFavoriteSyncString
                    // writes as the second field of each entry.
                    item.type = 3;
                    list.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return list;
    }

    /**
     * 将收藏信息保存到本地
     * 并且有关的记录operate都设为0
     */
    public static boolean saveFavorites(ArrayList<FavoriteRecord> list) {
        // A null list counts as success with nothing written, while a database that cannot be
        // opened returns false.
        if (list == null) {
            return true;
        }
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return false;
        }

        db.beginTransaction();
        Cursor cursor;
        for (FavoriteRecord record : list) {
            // Looks up each record's book id to choose between updating the existing row and
            // inserting a new one, so repeated saves do not create duplicate rows for the same
            // book.
            cursor = db.query(TABLE, new String[]{
                            FLD_BOOK_ID
                    },
                    FLD_BOOK_ID + "=" + String.valueOf(record.bookId),
                    null, null, null, null
            );
            if (cursor != null) {
                ContentValues values = new ContentValues(3);
                values.put(FLD_BOOK_ID, record.bookId);
                values.put(FLD_RECENT_DATE, record.recentDate);
                // Resetting operate to 0 clears an earlier -1, so a book favorited again shows up
                // in getFavoriteComics again. name is not written, so a newly inserted row keeps a
                // null name until updateFavoriteDetails fills it in.
                values.put(FLD_OPERATE, 0);
                if (cursor.getCount() > 0) {
                    db.update(TABLE, values,
                            FLD_BOOK_ID + "=" + String.valueOf(record.bookId),
                            null
                    );
                } else {
                    db.insert(TABLE, null, values);
                }
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        return true;
    }

    /**
     * 同步字符串用到的列
     */
    public static final String[] PROJECTION = new String[]{
            FLD_BOOK_ID,
            FLD_RECENT_DATE,
            FLD_OPERATE
    };

    /**
     * 获取recent_date晚于指定时间的记录拼成的字符串
     */
    public static String getFavoriteSyncString(long beginDate) {
        String data = "";
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return data;
        }
        db.beginTransaction();
        // Strictly greater than beginDate, so a row whose recent_date equals the cutoff is left
        // out.
        String selection = FLD_RECENT_DATE + " > " + String.valueOf(beginDate);
        Cursor cursor = db.query(TABLE, PROJECTION, selection,
                null, null, null, FLD_IS_NEW + " DESC, "
                        + FLD_UPDATED_AT + " DESC, "
                        + FLD_RECENT_DATE + " DESC");
        if (cursor != null) {
            int rows = cursor.getCount();
            if (rows > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < rows; i++) {
                    // Appends one entry per row as bookId:3:operate:recentDate followed by a
                    // comma. Book 12 with operate -1 and recent_date 1700 gives "12:3:-1:1700,",
                    // and the result always keeps a trailing comma unless it is empty.
                    data += String.valueOf(
                            cursor.getInt(cursor.getColumnIndexOrThrow(FLD_BOOK_ID))
                    ) + ":".concat(String.valueOf(3))
                            + ":".concat(String.valueOf(
                            cursor.getInt(cursor.getColumnIndexOrThrow(FLD_OPERATE))
                    )) + ":".concat(String.valueOf(
                            cursor.getLong(cursor.getColumnIndexOrThrow(FLD_RECENT_DATE))
                    )) + ",";
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return data;
    }

    /**
     * 获取本地没有详情数据(name为空)的漫画id
     */
    public static String getIdsMissingDetail(int limit) {
        String data = "";
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return data;
        }
        db.beginTransaction();
        // Selects rows still lacking details, which are the ones saveFavorites inserted with only
        // an id, using the same ordering as getFavoriteComics.
        Cursor cursor = db.query(TABLE, new String[]{
                        FLD_BOOK_ID
                },
                FLD_NAME + " IS NULL",
                null, null, null, FLD_IS_NEW + " DESC, "
                        + FLD_UPDATED_AT + " DESC, "
                        + FLD_RECENT_DATE + " DESC",
                String.valueOf(limit));
        if (cursor != null) {
            int rows = cursor.getCount();
            if (rows > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < rows; i++) {
                    // Produces ids joined by commas with a trailing comma, for example "5,9,", or
                    // an empty string when no row matches or the database cannot open.
                    data += String.valueOf(
                            cursor.getInt(cursor.getColumnIndexOrThrow(FLD_BOOK_ID))
                    ) + ",";
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return data;
    }

    /**
     * 更新相应条目
     */
    public static boolean updateFavoriteDetails(
            GetFavoriteDetailResult.FavoriteDetail[] detailArray
    ) {
        if (detailArray == null) {
            return true;
        }
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return false;
        }
        db.beginTransaction();
        // 数据库更新
        Cursor cursor;
        for (GetFavoriteDetailResult.FavoriteDetail detail : detailArray) {
            cursor = db.query(
                    TABLE,
                    new String[]{FLD_BOOK_ID},
                    FLD_BOOK_ID + "=" + String.valueOf(detail.id),
                    null,
                    null, null, null);
            // Only existing rows are updated, so details for a book id with no local row are
            // dropped instead of inserted.
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues values = new ContentValues(7);
                values.put(FLD_COVER, detail.img_url);
                values.put(FLD_ACTOR, detail.author);
                values.put(FLD_EPISODE_COUNT, detail.episodes_count);
                values.put(FLD_STATUS, detail.status);
                values.put(FLD_NAME, detail.title);
                // operate is reset to 0 alongside the details, so a row marked -1 becomes visible
                // again once its details arrive.
                values.put(FLD_OPERATE, 0);
                db.update(TABLE, values,
                        FLD_BOOK_ID + "=" + String.valueOf(detail.id),
                        null);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * 应用收藏的更新
     */
    public static ArrayList<FavoriteUpdateResult.FavoriteUpdateItem> applyFavoriteUpdates(
            ArrayList<FavoriteUpdateResult.FavoriteUpdateItem> favoriteList
    ) {
        ArrayList<FavoriteUpdateResult.FavoriteUpdateItem> items =
                new ArrayList<FavoriteUpdateResult.FavoriteUpdateItem>();
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return items;
        }
        db.beginTransaction();
        ContentValues values = new ContentValues(3);
        // Reads every row, including unfavorited and unnamed ones, so their counts still take part
        // in the comparison below.
        Cursor cursor = db.query(TABLE, new String[]{
                        FLD_BOOK_ID,
                        FLD_EPISODE_COUNT
                },
                null,
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

            cursor.moveToFirst();
            int rows = cursor.getCount();
            for (int i = 0; i < rows; i++) {
                int bookId = cursor.getInt(cursor.getColumnIndexOrThrow(FLD_BOOK_ID));
                int bookCount = cursor.getInt(cursor.getColumnIndexOrThrow(FLD_EPISODE_COUNT));
                // If two rows share a book id, the row read later overwrites the earlier count in
                // the map.
                map.put(bookId, bookCount);
                cursor.moveToNext();
            }
            cursor.close();

            int savedCount, newCount;
            for (FavoriteUpdateResult.FavoriteUpdateItem item : favoriteList) {
                // Items whose id has no local row are ignored, which also avoids unboxing a
                // missing map value on the next line.
                if (!map.containsKey(item.id)) {
                    continue;
                }
                savedCount = map.get(item.id);
                newCount = item.episodes_count;
                // Only a strictly larger count counts as new: saved 10 and incoming 12 updates the
                // row and returns the item, while 12 against 12 or 11 is skipped.
                if (newCount > savedCount) {
                    values.put(FLD_EPISODE_COUNT, newCount);
                    values.put(FLD_IS_NEW, 1);
                    values.put(FLD_UPDATED_AT, item.updated_at);
                    // The same ContentValues object is reused across items; each update puts the
                    // same three keys, so no value from an earlier item is left behind.
                    db.update(TABLE, values, FLD_BOOK_ID + "=?", new String[]{String.valueOf(item.id)});
                    // The returned list holds only the items that raised a stored count, in the
                    // order of favoriteList.
                    items.add(item);
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        return items;
    }

    /**
     * 将已有记录标记为取消收藏(operate = -1)
     */
    public static boolean markUnfavorited(ArrayList<Integer> bookIds){
        if (bookIds == null){
            return true;
        }
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            return false;
        }

        db.beginTransaction();
        Cursor cursor;
        for (Integer bookId : bookIds){
            cursor = db.query(TABLE, new String[]{
                            FLD_BOOK_ID
                    },
                    FLD_BOOK_ID + "=" + String.valueOf(bookId),
                    null, null, null, null
            );
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                if (count > 0) {
                    ContentValues values = new ContentValues();
                    // recent_date is set from TimeUtil.currentTimeSeconds(), so the removal sorts
                    // after older cutoffs and appears in getFavoriteSyncString with operate -1.
                    // Ids with no local row are skipped.
                    values.put(FLD_RECENT_DATE, TimeUtil.currentTimeSeconds());
                    values.put(FLD_OPERATE, -1);
                    db.update(TABLE, values, FLD_BOOK_ID + " = " + bookId, null);
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        return true;
    }

    /**
     * 根据bookId删除对应的记录
     */
    public static void deleteByIds(String[] bookIds) {
        if (bookIds == null || bookIds.length == 0) {
            return;
        }
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return;
        }
        db.beginTransaction();
        for (String id : bookIds) {
            // Each id is bound as a selection argument; ids matching no row delete nothing, and
            // all deletes commit in one transaction.
            db.delete(TABLE, FLD_BOOK_ID + " = ?", new String[]{id});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * @param intoServer true:全删，false:只删operate为-1的记录
     */
    public static void clearFavorites(boolean intoServer) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return;
        }
        db.beginTransaction();
        String selection = null;
        // With intoServer false only rows marked -1 are deleted; with true the selection stays
        // null and every row is removed.
        if (!intoServer) {
            selection = FLD_OPERATE + " = -1";
        }
        db.delete(TABLE, selection, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            // Returns -1 when the database cannot be opened, so callers must tell this apart from
            // a count of 0 deleted rows.
            return -1;
        }
        switch (uriMatcher.match(uri)) {
            case CHANGES:
                return db.delete(TABLE, selection, selectionArgs);

            case CHANGE_ID:
                // For a single-row URI, the selection comes from
                // UriSelectionUtil.buildIdSelection, built from the URI and the caller's
                // selection, while the caller's arguments pass through unchanged.
                return db.delete(TABLE, UriSelectionUtil.buildIdSelection(uri, selection), selectionArgs);

            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    @Override
    public String getType(final Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CHANGES:
                // The dir MIME type describes the whole table and the item type describes a single
                // row, matching the two registered URI patterns.
                return "vnd.android.cursor.dir/vnd.sysato.book_episode_item_green_bg.book_favorite";
            case CHANGE_ID:
                return "vnd.android.cursor.item/vnd.sysato.book_episode_item_green_bg.book_favorite";

            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return null;
        }
        // Only the table URI accepts inserts; a row URI throws instead of inserting.
        if (uriMatcher.match(uri) != CHANGES) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        long rowId = db.insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null result instead of a
        // URI.
        if (rowId < 0) {
            return null;
        }
        Uri uriInserted = ContentUris.withAppendedId(CONTENT_URI, rowId);
        // Observers are notified with the new row's URI only after a successful insert.
        getContext().getContentResolver().notifyChange(uriInserted, null);
        return uriInserted;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection,
                        final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        SQLiteDatabase db;
        try {
            // query opens the readable database, unlike the other operations here, which open the
            // writable one.
            db = dbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            return null;
        }
        switch (uriMatcher.match(uri)) {
            case CHANGES:
                return db.query(TABLE, projection, selection, selectionArgs, null, null,
                        sortOrder);
            case CHANGE_ID:
                return db.query(TABLE, projection, UriSelectionUtil.buildIdSelection(uri, selection),
                        selectionArgs, null, null, sortOrder);

            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    @Override
    public int update(final Uri uri, final ContentValues values,
                      final String selection,
                      final String[] selectionArgs) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return -1;
        }
        switch (uriMatcher.match(uri)) {
            case CHANGES:
                return db.update(TABLE, values, selection, selectionArgs);
            case CHANGE_ID:
                // Row URIs update through the same selection builder used by delete and query, so
                // all three treat an id URI the same way.
                return db.update(TABLE, values, UriSelectionUtil.buildIdSelection(uri, selection), selectionArgs);

            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }


}
