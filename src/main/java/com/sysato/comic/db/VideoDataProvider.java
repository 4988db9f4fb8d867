/*
 * Stores favorites and play history for video comics in a local SQLite database, and exposes four
 * of its tables to other components through a content provider. The provider's overrides and the
 * static helpers all use one static VideoDatabaseHelper, so initDatabase or the provider's
 * onCreate must run before any static helper is called. Favorites live in tableNames[0]: they are
 * soft-deleted by setting operate to -1 and stamped with time_stamp, so encodeChangesSince can
 * report the change. Play history lives in tableNames[1] and is soft-deleted by setting
 * history_status to -1. Many static helpers open a writable database, work inside a transaction,
 * and return early if the database cannot be opened.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysato.comic.base.db.R;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.FavoriteUpdateResult;
import com.sysato.comic.models.GetFavoriteDetailResult;
import com.sysato.comic.models.UploadDormeNix;
import com.bravovio.context.AppContext;

import lib.comic.app.common.time.TimeUtil;
import lib.comic.app.favorite.FavoriteRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All state here is static, so every provider instance and every in-process caller share one
 * helper and one UriMatcher.
 */
public class VideoDataProvider extends ContentProvider {

    /**
     * Filled in the static block. Its match codes 0 to 3 also serve as indexes into tableNames and
     * contentUris, and NO_MATCH (-1) fails the range checks in the overrides.
     */
    public static UriMatcher uriMatcher;
    public static final String authority;
    public static final Uri videoCloudUri;
    public static final Uri playRecordUri;
    public static final Uri playedEpisodeUri;
    public static final Uri everyPlayedEpisodeUri;
    /**
     * Listed in the same order as the match codes, so insert can build the returned URI from
     * contentUris[index].
     */
    public static final Uri[] contentUris;

    /**
     * Index 0 holds favorites keyed by id and index 1 holds play history keyed by comic_id, and
     * the helpers below use those two by number. The provider and the index-based helpers accept
     * only indexes 0 to 3, and the database helper creates only those four tables.
     */
    public static final String[] tableNames = {
            "video_info",
            "video_cloud",
            "play_record",
            "every_play_record",
            "video_download",
            "played_episode"
    };

    /**
     * Returns the array itself, not a copy, so writing into it changes the table names that every
     * method here uses.
     */
    public static String[] getTableNames() {
        return tableNames;
    }

    /**
     * Null until initDatabase or the provider's onCreate runs. The static helpers dereference it
     * without a check, so calling one earlier throws NullPointerException.
     */
    public static VideoDatabaseHelper dbHelper;

    /**
     * The projection read by encodeChangesSince.
     */
    public static final String[] syncColumns = { "id", "time_stamp", "operate" };

    /**
     * Fills the display fields of favorites that already exist by id. A detail with no matching
     * row is skipped, not inserted. Setting operate back to 0 also returns a soft-deleted row to
     * getFavoriteComics. Rows saved by saveFavoriteItems have no title until this runs, which
     * keeps them out of getFavoriteComics. A null array returns true, while a database that cannot
     * be opened returns false.
     */
    public static boolean updateFavoriteDetails(GetFavoriteDetailResult.FavoriteDetail[] details) {
        if (details != null) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                return false;
            }

            db.beginTransaction();
            for (GetFavoriteDetailResult.FavoriteDetail detail : details) {
                String selection = "id=" + detail.id;
                Cursor c = db.query(tableNames[0], new String[]{"id"}, selection, null, null, null, null);
                // This query only checks that the row exists. The update below uses the same
                // selection.
                if (c != null && c.getCount() > 0) {
                    ContentValues values = new ContentValues(7);
                    values.put("image_url", detail.img_url);
                    values.put("title", detail.title);
                    values.put("author", detail.author);
                    values.put("episode_num", detail.episodes_count);
                    values.put("episode_status", detail.status);
                    values.put("operate", 0);
                    db.update(tableNames[0], values, selection, null);
                }
                if (c != null) {
                    c.close();
                }
            }
            // Nothing is committed until every detail has been processed. endTransaction without
            // this call would roll the whole batch back.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    /**
     * Returns the items whose remote episode count is higher than the stored episode_num. Example:
     * id 5 is stored with 10 episodes. An item for id 5 with 12 episodes sets has_new to 1,
     * episode_num to 12 and updated_at, and is returned. The same item with 10 episodes, or an id
     * not stored locally, is ignored. items must not be null. An empty list comes back if the
     * database cannot be opened.
     */
    public static ArrayList<FavoriteUpdateResult.FavoriteUpdateItem> applyFavoriteUpdates(ArrayList<FavoriteUpdateResult.FavoriteUpdateItem> items) {
        ArrayList<FavoriteUpdateResult.FavoriteUpdateItem> updateItems = new ArrayList<>();
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return updateItems;
        }

        db.beginTransaction();
        // One ContentValues is reused for every update. Each update writes the same three keys, so
        // each one overwrites the previous item's values.
        ContentValues values = new ContentValues(3);
        // Loads every favorite's id and count into a map first, so the loop below needs no query
        // per item.
        Cursor c = db.query("video_info", new String[]{"episode_num", "id"}, null, null, null, null, null);
        if (c != null) {
            Map<Integer, Integer> maps = new HashMap<>();
            c.moveToFirst();
            for (int i = 0, count = c.getCount(); i < count; i++) {
                int id = c.getInt(c.getColumnIndexOrThrow("id"));
                int num = c.getInt(c.getColumnIndexOrThrow("episode_num"));
                // If an id appears more than once, the later row's count replaces the earlier one
                // in the map.
                maps.put(id, num);
                c.moveToNext();
            }
            c.close();

            for (FavoriteUpdateResult.FavoriteUpdateItem item : items) {
                Integer count = maps.get(item.id);
                // The comparison is strictly greater, so an equal or smaller remote count never
                // clears has_new or lowers the stored count.
                if (count != null && item.video_episodes_count > count) {
                    values.put("has_new", 1);
                    values.put("episode_num", item.video_episodes_count);
                    values.put("updated_at", item.updated_at);
                    db.update("video_info", values, "id=?", new String[]{String.valueOf(item.id)});
                    updateItems.add(item);
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return updateItems;
    }

    /**
     * Upserts favorites by id with operate 0 and the item's timeStamp. A new row gets only those
     * three columns, so its title stays NULL: getFavoriteComics hides it and getIdsMissingTitle
     * lists it until updateFavoriteDetails fills it in. An existing row keeps its details but gets
     * operate 0, which undoes a markVideoInfoDeleted. A null list returns true.
     */
    public static boolean saveFavoriteItems(ArrayList<FavoriteRecord> items) {
        if (items != null) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                return false;
            }

            db.beginTransaction();
            for (FavoriteRecord item : items) {
                String selection = "id=" + item.id;
                Cursor c = db.query(tableNames[0], new String[]{"id"}, selection, null, null, null, null);
                if (c != null) {
                    ContentValues values = new ContentValues(3);
                    values.put("id", item.id);
                    values.put("operate", 0);
                    values.put("time_stamp", item.timeStamp);
                    // Because this runs inside one transaction, a second item with the same id
                    // sees the row the first one inserted and updates it instead of inserting a
                    // duplicate.
                    if (c.getCount() > 0) {
                        db.update(tableNames[0], values, selection, null);
                    } else {
                        db.insert(tableNames[0], null, values);
                    }
                    c.close();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    static {
        // Runs when the class loads, so AppContext must already hold a context before anything
        // touches this class. The authority is the package name followed by ".videodataprovider".
        String pkg = AppContext.getContext().getPackageName();
        authority = pkg + ".videodataprovider";
        videoCloudUri = Uri.parse("content://" + authority + "/video_cloud");
        playRecordUri = Uri.parse("content://" + authority + "/play_record");
        playedEpisodeUri = Uri.parse("content://" + authority + "/played_episode");
        everyPlayedEpisodeUri = Uri.parse("content://" + authority + "/every_played_episode");
        contentUris = new Uri[]{
                videoCloudUri,
                playRecordUri,
                playedEpisodeUri,
                everyPlayedEpisodeUri
        };

        // The codes are registered in the same order as contentUris, so each code is also the
        // index of that URI's base in contentUris.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "video_cloud", 0);
        uriMatcher.addURI(authority, "play_record", 1);
        uriMatcher.addURI(authority, "played_episode", 2);
        uriMatcher.addURI(authority, "every_played_episode", 3);
    }

    /**
     * Keeps a helper already made by initDatabase. SQLiteOpenHelper opens or creates the file only
     * on the first get*Database call, so this stays cheap. Returning true reports that the
     * provider loaded.
     */
    @Override
    public boolean onCreate() {
        if (dbHelper == null) {
            dbHelper = new VideoDatabaseHelper(getContext());
        }
        return true;
    }

    /**
     * Match codes 0, 1 and 3 return directory MIME types. Code 2 and unmatched URIs both reach
     * default and throw IllegalArgumentException.
     */
    @Nullable
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/vnd.comic.video.favorite";
            case 1:
                return "vnd.android.cursor.dir/vnd.comic.video.play_record";
            case 3:
                return "vnd.android.cursor.dir/vnd.sysato.kankan.every_played_episode";
            case 2:
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }
    }

    /**
     * The match code is used directly as the tableNames index; for example, code 1 reads
     * tableNames[1]. The range check rejects NO_MATCH. The caller owns the returned cursor and
     * must close it.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        int index = uriMatcher.match(uri);
        if (index < 0 || index >= 4) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(tableNames[index], projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    /**
     * "_id" is passed as the null-column hack, so empty ContentValues still insert a row. A row id
     * below 0 means the insert failed and is turned into SQLException. The returned URI is
     * contentUris[index] plus the row id; for example, row 7 under code 1 gives playRecordUri
     * followed by "/7". Observers of that URI are notified.
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int index = uriMatcher.match(uri);
        if (index < 0 || index >= 4) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(tableNames[index], "_id", values);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        Uri newUri = ContentUris.withAppendedId(contentUris[index], rowId);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    /**
     * Returns the number of rows removed. A null selection deletes every row of the mapped table.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int index = uriMatcher.match(uri);
        if (index < 0 || index >= 4) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(tableNames[index], selection, selectionArgs);
    }

    /**
     * Returns the number of rows changed. The match code picks the table in the same way as query.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int index = uriMatcher.match(uri);
        if (index < 0 || index >= 4) {
            throw new IllegalArgumentException("Unknown URI:" + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update(tableNames[index], values, selection, selectionArgs);
    }

    /**
     * Lets code outside the provider create the shared helper. A second call, or a call after the
     * provider's onCreate, keeps the first helper and ignores this context.
     */
    public static void initDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper = new VideoDatabaseHelper(context);
        }
    }

    /**
     * Index-based version of query for in-process callers, which must close the cursor. Nothing is
     * caught here, so a failure to open the database reaches the caller.
     */
    public static Cursor queryTable(int index, String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder) {
        if (index < 0 || index >= 4) {
            throw new IllegalArgumentException("Unknown type:" + index);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query(tableNames[index], projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    /**
     * Inserts each history into tableNames[1] only when no row with its comic_id exists yet; an
     * existing row is left unchanged. The episode is stored 0-based: episodeIndex 3 is written as
     * 2 to both video_episode_id and episode_index, while episode_title is formatted from the
     * string resource with "3". getDormeNix adds the 1 back. is_video is always 2 here.
     */
    public static void saveDormeNix(ArrayList<UploadDormeNix> histories) {
        if (histories == null) {
            return;
        }
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return;
        }
        db.beginTransaction();
        for (UploadDormeNix history : histories) {
            UploadDormeNix.Info h = history.getInfo();
            String selection = "comic_id=" + h.comicId;
            Cursor c = db.query(tableNames[1], new String[]{"comic_id"}, selection, null, null, null, null);
            if (c != null && c.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("comic_id", h.comicId);
                values.put("video_episode_id", h.episodeIndex - 1);
                values.put("video_episode_count", h.episodeCount);
                values.put("image_url", h.imageUrl);
                values.put("title", h.title);
                values.put("author", h.author);
                values.put("episode_index", h.episodeIndex - 1);
                values.put("episode_title", AppContext.getContext().getString(R.string.base_res_cmui_all_video_episode_index, String.valueOf(h.episodeIndex)));
                values.put("last_position", h.lastPosition);
                values.put("last_path_index", h.lastPathIndex);
                values.put("last_sub_position", h.lastSubPosition);
                values.put("last_play_date", h.lastPlayDate);
                values.put("episode_status", h.episodeStatus);
                values.put("is_video", 2);
                values.put("history_status", h.historyStatus);
                values.put("episode_id", h.episodeId);
                db.insert(tableNames[1], null, values);
            }
            if (c != null) {
                c.close();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns play records whose last_play_date is strictly after time, newest first, each wrapped
     * as an UploadDormeNix with type 2. A stored episode_index of 2 comes back as episodeIndex 3,
     * mirroring saveDormeNix. Returns null, not an empty list, when the database cannot be opened.
     */
    public static ArrayList<UploadDormeNix> getDormeNix(long time, int count) {

        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return null;
        }

        db.beginTransaction();
        // If count is positive it becomes the LIMIT. If count is 0 or below, a null limit is
        // passed and every matching row is returned.
        Cursor c = db.query(tableNames[1], null, "last_play_date > ?", new String[]{String.valueOf(time)}, null, null, "last_play_date DESC", count > 0 ? String.valueOf(count) : null);
        ArrayList<UploadDormeNix> histories = new ArrayList<>();
        if (c != null) {
            for (int i = 0, totalCount = c.getCount(); i < totalCount; i++) {
                // The cursor starts before the first row, so it is positioned on the first pass.
                // Later passes rely on moveToNext at the end of the loop body.
                if (i == 0) {
                    c.moveToFirst();
                }

                UploadDormeNix.Info h = new UploadDormeNix.Info();
                h.type = 2;
                h.comicId = c.getInt(c.getColumnIndexOrThrow("comic_id"));
                h.episodeCount = c.getInt(c.getColumnIndexOrThrow("video_episode_count"));
                h.episodeId = c.getInt(c.getColumnIndexOrThrow("episode_id"));
                h.episodeIndex = c.getInt(c.getColumnIndexOrThrow("episode_index")) + 1;
                h.author = c.getString(c.getColumnIndexOrThrow("author"));
                h.imageUrl = c.getString(c.getColumnIndexOrThrow("image_url"));
                h.title = c.getString(c.getColumnIndexOrThrow("title"));
                h.episodeStatus = c.getInt(c.getColumnIndexOrThrow("episode_status"));
                h.lastPlayDate = c.getLong(c.getColumnIndexOrThrow("last_play_date"));
                h.historyStatus = c.getInt(c.getColumnIndexOrThrow("history_status"));
                h.lastPosition = c.getLong(c.getColumnIndexOrThrow("last_position"));
                h.lastPathIndex = c.getLong(c.getColumnIndexOrThrow("last_path_index"));
                h.lastSubPosition = c.getLong(c.getColumnIndexOrThrow("last_sub_position"));

                UploadDormeNix uploadHistory = new UploadDormeNix(h);
                histories.add(uploadHistory);

                c.moveToNext();
            }

            c.close();
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return histories;
    }

    /**
     * Counts the rows getDormeNix would return with no limit, that is, those with last_play_date
     * strictly after time. Returns 0 both when none match and when the database cannot be opened.
     */
    public static int countPlayRecordsAfter(long time) {
        int count = 0;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return count;
        }
        db.beginTransaction();
        Cursor c = db.query(tableNames[1], null, "last_play_date > ?",
                new String[]{String.valueOf(time)}, null, null, "last_play_date DESC");
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return count;
    }

    /**
     * Does the same insert as the provider's insert, but builds no URI, notifies no observer and
     * returns the raw row id. Failure still throws SQLException.
     */
    public static long insertRow(int index, ContentValues values) {
        if (index < 0 || index >= 4) {
            throw new IllegalArgumentException("Unknown type:" + index);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(tableNames[index], "_id", values);
        if (rowId < 0L) {
            throw new SQLException("Failed to insert row into " + index);
        }
        return rowId;
    }

    /**
     * Index-based version of update that returns the number of rows changed. Like insertRow, it
     * lets database open errors propagate.
     */
    public static int updateRow(int index, ContentValues values, String selection,
                                    String[] selectionArgs) {
        if (index < 0 || index >= 4) {
            throw new IllegalArgumentException("Unknown type:" + index);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.update(tableNames[index], values, selection, selectionArgs);
    }

    /**
     * With deleteAll false, only favorites soft-deleted by markVideoInfoDeleted (operate -1) are
     * purged. With true, the null where clause empties the whole favorites table.
     */
    public static void deleteVideoInfo(boolean deleteAll) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return;
        }
        db.beginTransaction();
        String where = null;
        if (!deleteAll) {
            where = "operate = -1";
        }
        db.delete(tableNames[0], where, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Hard-deletes favorites by id using bound arguments. A null or empty array does nothing, null
     * entries are skipped, and ids with no row delete nothing.
     */
    public static void deleteVideoInfoByIds(String[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return;
        }
        db.beginTransaction();
        for (String id : ids) {
            if (id == null) {
                continue;
            }
            String where = "id = ?";
            db.delete(tableNames[0], where, new String[]{id});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Hard-deletes every play-history row, including those soft-deleted with history_status -1.
     */
    public static void clearPlayHistory() {
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return;
        }
        db.beginTransaction();
        db.delete(tableNames[1], null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Instead of deleting, this sets history_status -1 and moves last_play_date to now. The record
     * then leaves getPlayHistoryComics, which shows only status 0, yet still counts as changed for
     * getDormeNix and countPlayRecordsAfter.
     */
    public static void markPlayRecordsDeleted(ArrayList<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                return;
            }
            db.beginTransaction();
            for (int i = 0, count = ids.size(); i < count; i++) {
                int id = ids.get(i);
                String selection = "comic_id=" + id;
                Cursor c = db.query(tableNames[1], new String[]{"comic_id"}, selection, null, null, null, null);
                // Only comic_ids that already have a row are changed. Unknown ids are skipped and
                // never inserted.
                if (c != null && c.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("history_status", -1);
                    values.put("last_play_date", System.currentTimeMillis());
                    db.update(tableNames[1], values, selection, null);
                }
                if (c != null) {
                    c.close();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Static synchronized, so it locks the class and excludes only getPlayHistoryComics, not the
     * unsynchronized helpers. It lists favorites that have a title and whose operate is not -1. In
     * SQL a NULL operate also fails the != test, so such rows are hidden. Rows with has_new set
     * come first, then the newest updated_at, then the newest time_stamp. type is always 2.
     */
    public static synchronized ArrayList<ComicDetailResult.ComicDetail> getFavoriteComics() {
        ArrayList<ComicDetailResult.ComicDetail> comicDetails = new ArrayList<>();
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return comicDetails;
        }
        db.beginTransaction();
        Cursor c = db.query(tableNames[0], null, "title IS NOT NULL AND operate != -1 ",
                null, null, null, "has_new DESC, updated_at DESC, time_stamp DESC");
        if (c != null) {
            for (int i = 0, count = c.getCount(); i < count; i++) {
                if (i == 0) {
                    c.moveToFirst();
                }
                ComicDetailResult.ComicDetail comicDetail = new ComicDetailResult.ComicDetail();
                comicDetail.id = c.getInt(c.getColumnIndexOrThrow("id"));
                comicDetail.episodes_count = c.getInt(c.getColumnIndexOrThrow("episode_num"));
                comicDetail.img_url = c.getString(c.getColumnIndexOrThrow("image_url"));
                comicDetail.status = c.getInt(c.getColumnIndexOrThrow("episode_status"));
                comicDetail.name = c.getString(c.getColumnIndexOrThrow("title"));
                comicDetail.author = c.getString(c.getColumnIndexOrThrow("author"));
                comicDetail.favoriteNew = c.getInt(c.getColumnIndexOrThrow("has_new"));
                comicDetail.type = 2;
                comicDetails.add(comicDetail);
                c.moveToNext();
            }
            c.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return comicDetails;
    }

    /**
     * Only rows with history_status 0 are listed, newest play first. The episode field receives
     * the stored value, which is one lower than the index that saveDormeNix was given.
     */
    public static synchronized ArrayList<ComicDetailResult.ComicDetail> getPlayHistoryComics() {
        ArrayList<ComicDetailResult.ComicDetail> comicDetails = new ArrayList<>();
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return comicDetails;
        }
        db.beginTransaction();
        Cursor c = db.query(tableNames[1], null, "history_status=0",
                null, null, null, "last_play_date DESC");
        if (c != null) {
            for (int i = 0, count = c.getCount(); i < count; i++) {
                if (i == 0) {
                    c.moveToFirst();
                }
                ComicDetailResult.ComicDetail comicDetail = new ComicDetailResult.ComicDetail();
                // getColumnIndex returns -1 for an absent column instead of throwing like
                // getColumnIndexOrThrow. Every column read here exists in the schema the helper
                // creates.
                comicDetail.id = c.getInt(c.getColumnIndex("comic_id"));
                comicDetail.last_episode = c.getInt(c.getColumnIndex("video_episode_id"));
                comicDetail.status = c.getInt(c.getColumnIndexOrThrow("episode_status"));
                comicDetail.episodes_count = c.getInt(c.getColumnIndex("video_episode_count"));
                comicDetail.author = c.getString(c.getColumnIndexOrThrow("author"));
                comicDetail.videoId = c.getInt(c.getColumnIndex("video_id"));
                comicDetail.img_url = c.getString(c.getColumnIndex("image_url"));
                comicDetail.name = c.getString(c.getColumnIndex("title"));
                comicDetail.episode = c.getInt(c.getColumnIndex("episode_index"));
                comicDetail.episode_title = c.getString(c.getColumnIndex("episode_title"));
                comicDetail.total_position = c.getInt(c.getColumnIndex("last_position"));
                comicDetail.url_index = c.getInt(c.getColumnIndex("last_path_index"));
                comicDetail.url_position = c.getInt(c.getColumnIndex("last_sub_position"));
                comicDetail.type = 2;
                comicDetails.add(comicDetail);
                c.moveToNext();
            }
            c.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return comicDetails;
    }

    /**
     * Hard-deletes play records by comic_id, unlike markPlayRecordsDeleted, which keeps them with
     * history_status -1 so getDormeNix still reports them. A null or empty list does nothing.
     */
    public static void deletePlayRecordsByComicIds(ArrayList<Integer> ids) {
        if (ids != null && ids.size() > 0) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getReadableDatabase();
            } catch (SQLiteException e) {
                return;
            }
            db.beginTransaction();
            for (int i = 0, count = ids.size(); i < count; i++) {
                int id = ids.get(i);
                String where = "comic_id=" + id;
                db.delete(tableNames[1], where, null);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes favorites. operate -1 hides them from getFavoriteComics, a fresh time_stamp
     * makes encodeChangesSince report them, and deleteVideoInfo(false) later purges them. Ids with
     * no row are skipped. A null list still returns true, and false comes only from an open
     * failure. The catch names android.database.SQLException, which SQLiteException extends.
     */
    public static boolean markVideoInfoDeleted(ArrayList<Integer> deleteIds) {
        if (deleteIds != null) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                return false;
            }

            db.beginTransaction();
            for (Integer id : deleteIds) {
                String selection = "id=" + id;
                Cursor c = db.query(tableNames[0],
                        new String[]{"id"}, selection, null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("time_stamp", TimeUtil.currentTimeStamp());
                    values.put("operate", -1);
                    String where = "id = " + id;
                    db.update(tableNames[0], values, where, null);
                }
                if (c != null) {
                    c.close();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    // Builds "id:2:operate:time_stamp," entries for every favorite changed after the given time.
    public static String encodeChangesSince(long time) {

        // Example: a row with id 42, operate -1 and time_stamp 1500 gives "42:2:-1:1500,". Further
        // rows are appended, each ending in a comma. No matching rows, or a database that cannot
        // be opened, gives an empty string.
        String result = "";
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return result;
        }
        db.beginTransaction();

        // Strictly after time. A row whose time_stamp is NULL never matches.
        String where = "time_stamp > " + time;
        Cursor c = db.query(tableNames[0], syncColumns, where, null, null, null,
                "has_new DESC, updated_at DESC, time_stamp DESC");
        if (c != null) {
            int count = c.getCount();
            if (count > 0) {
                c.moveToFirst();
                for (int i = 0; i < count; i++) {
                    result += c.getInt(c.getColumnIndexOrThrow("id")) + ":";
                    result += 2 + ":";
                    result += c.getInt(c.getColumnIndexOrThrow("operate")) + ":";
                    result += c.getLong(c.getColumnIndexOrThrow("time_stamp"))
                            + ",";
                    c.moveToNext();
                }
            }
            c.close();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        return result;
    }

    /**
     * Returns up to limit favorite ids whose title is still NULL, in a form like "5,7,". These are
     * the rows saveFavoriteItems inserted and updateFavoriteDetails has not filled yet.
     * Soft-deleted rows are not filtered out. limit goes straight into the SQL LIMIT, so 0 returns
     * an empty string, while in SQLite a negative limit means no limit.
     */
    public static String getIdsMissingTitle(int limit) {
        String result = "";
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            return result;
        }
        db.beginTransaction();
        String where = "title IS NULL";
        Cursor c = db.query(tableNames[0], new String[] { "id" }, where, null,
                null, null, "has_new DESC, updated_at DESC, time_stamp DESC", String.valueOf(limit));
        if (c != null) {
            int count = c.getCount();
            if (count > 0) {
                c.moveToFirst();
                for (int i = 0; i < count; i++) {
                    result += c.getInt(c.getColumnIndexOrThrow("id")) + ",";
                    c.moveToNext();
                }
            }
            c.close();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        return result;
    }

    /**
     * Opens videodata.db at schema version 18. onCreate builds the current schema for a new file,
     * and onUpgrade migrates older files.
     */
    public static class VideoDatabaseHelper extends SQLiteOpenHelper {


        public VideoDatabaseHelper(Context context) {
            super(context, "videodata.db", null, 18);
        }

        /**
         * A new file gets every column that the migrations add, including operate, updated_at,
         * episode_id and history_status, so onUpgrade does not run for it. Only tableNames[0] to
         * [3] are created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE "
                    + VideoDataProvider.getTableNames()[0]
                    + " (_id INTEGER PRIMARY KEY,"
                    + "id INTEGER,"
                    + "video_id INTEGER,"
                    + "image_url TEXT,"
                    + "title TEXT,"
                    + "author TEXT,"
                    + "has_new INTEGER,"
                    + "is_video INTEGER,"
                    + "episode_num INTEGER,"
                    + "episode_status INTEGER,"
                    + "time_stamp INTEGER,"
                    + "updated_at INTEGER,"
                    + "operate INTEGER);"
            );

            db.execSQL("CREATE TABLE " + VideoDataProvider.getTableNames()[1] + " (_id INTEGER PRIMARY KEY,"
                    + "comic_id INTEGER,"
                    + "video_episode_id INTEGER,"
                    + "video_episode_count INTEGER,"
                    + "video_id INTEGER,"
                    + "image_url TEXT,"
                    + "title TEXT,"
                    + "author TEXT,"
                    + "is_video INTEGER,"
                    + "episode_index INTEGER,"
                    + "episode_title TEXT,"
                    + "source_type TEXT,"
                    + "source_image TEXT,"
                    + "episode_status INTEGER,"
                    + "last_position INTEGER,"
                    + "last_path_index INTEGER,"
                    + "last_sub_position INTEGER,"
                    + "last_play_date INTEGER,"
                    + "episode_id INTEGER,"
                    + "history_status INTEGER);"
            );

            db.execSQL("CREATE TABLE " + VideoDataProvider.getTableNames()[2] + " (_id INTEGER PRIMARY KEY,"
                    + "video_id INTEGER,"
                    + "episode INTEGER);"
            );

            db.execSQL("CREATE TABLE " + VideoDataProvider.getTableNames()[3] + " (_id INTEGER PRIMARY KEY,"
                    + "video_id INTEGER,"
                    + "episode INTEGER);"
            );
        }

        /**
         * Example: a file at version 15 runs cases 15, 16 and 17. That adds updated_at, rescales
         * time_stamp, and adds the two history columns. A version below 13 matches no case, so
         * SQLiteOpenHelper records version 18 with the schema unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Cases fall through so every later migration is applied as well.
            switch (oldVersion) {
                case 13:
                    // Creates tableNames[3], which files at version 13 do not have yet.
                    db.execSQL("CREATE TABLE " + VideoDataProvider.getTableNames()[3] + " (_id INTEGER PRIMARY KEY,"
                            + "video_id INTEGER,"
                            + "episode INTEGER);"
                    );
                case 14:
                    db.execSQL("ALTER TABLE " + VideoDataProvider.getTableNames()[0] + " ADD operate INTEGER DEFAULT 0");
                case 15:
                    db.execSQL("ALTER TABLE " + VideoDataProvider.getTableNames()[0] + " ADD updated_at INTEGER DEFAULT 0");
                case 16:
                    // Divides only values above 100000000000, so smaller values stay as they are.
                    // For example, 200000000000 becomes 200000000, which is below the threshold,
                    // so a row is never divided twice.
                    db.execSQL("UPDATE " + VideoDataProvider.getTableNames()[0] + " SET time_stamp = time_stamp/1000 " +
                            " WHERE time_stamp > 100000000000");
                case 17:
                    // DEFAULT 0 gives existing history rows history_status 0, so
                    // getPlayHistoryComics keeps listing them after the upgrade.
                    db.execSQL("ALTER TABLE " + VideoDataProvider.getTableNames()[1] +
                            " ADD episode_id INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE " + VideoDataProvider.getTableNames()[1] +
                            " ADD history_status INTEGER DEFAULT 0");
            }
        }
    }
}
