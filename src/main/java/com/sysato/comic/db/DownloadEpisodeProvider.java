/*
 * Records each episode being downloaded (cartoon id, title, status, index, progress, picture
 * count, size, file path) in the download_episode table and serves it as a content provider under
 * com.sysato.comic.download_episode. One static helper per process opens the SQLite file on
 * demand. Each request is matched as the whole table or one numeric id before the database call
 * runs. If the file cannot be opened, null or -1 is returned instead of an exception. Inserts
 * alone send a change notification for the new row.
 */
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

import com.sysato.comic.exception.ComicException;
import com.sysato.comic.utils.UriSelectionHelper;

public class DownloadEpisodeProvider extends ContentProvider {
	/**
	 * Created by the first onCreate and then reused by every later instance in the process.
	 */
	public static EpisodeDbHelper dbHelper;

	public static final Uri contentUri = Uri
			.parse("content://com.sysato.comic.download_episode/episode");

	private static final String EPISODE_TABLE = "download_episode";

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.sysato.comic.download_episode", "episode", 1);
		// Code 2 needs a numeric last segment: .../episode/8 is row 8, while .../episode/x is
		// unmatched and throws.
		uriMatcher.addURI("com.sysato.comic.download_episode", "episode/#", 2);
	}

	private static class EpisodeDbHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 2;
		private static final String DATABASE_NAME = "download_episode.db";

		public EpisodeDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + EPISODE_TABLE
					+ " (_id INTEGER PRIMARY KEY,cartoon_id INTEGER,title TEXT,"
					+ "image_url TEXT,episode_id INTEGER,download_status INTEGER,"
					+ "episode_index INTEGER,download_progress INTEGER,"
					+ "download_percent_progress DECIMAL,"
					+ "episode_pictures_count INTEGER,total_episode_size BIGINT,"
					+ "download_file_path TEXT);");
			// The version-1 table is created and then taken through the same migration an existing
			// file would get. A fresh table thus has 12 + 2 = 14 columns, and a schema change only
			// needs to go in onUpgrade.
			onUpgrade(db, 1, DATABASE_VERSION);
		}

		/**
		 * newVersion is ignored. Each step is keyed on oldVersion, so a file at 1 gets both
		 * columns, and one already at 2 gets nothing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 2: the episode's language and the error code of its last try.
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE " + EPISODE_TABLE + " ADD download_language TEXT");
				db.execSQL("ALTER TABLE " + EPISODE_TABLE + " ADD download_error_code INTEGER DEFAULT 0");
			}
		}

	}

	@Override
	public boolean onCreate() {
		if (dbHelper == null) {
			Context context = getContext();
			dbHelper = new EpisodeDbHelper(context);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db;

		Cursor cursor = null;

		try {
			// The first open may run onCreate or onUpgrade of the helper. If it fails, the caller
			// gets null rather than an exception.
			db = dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			return cursor;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			cursor = db.query(EPISODE_TABLE, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case 2:
			// The row URI and the caller's selection are handed to
			// UriSelectionHelper.buildIdSelection, whose string is the WHERE clause. selectionArgs
			// pass through unchanged.
			cursor = db.query(EPISODE_TABLE, projection,
					UriSelectionHelper.buildIdSelection(uri, selection),
					selectionArgs, null, null, sortOrder);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String type;

		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir/vnd.sysato.comic.download_episode";
			break;

		case 2:
			type = "vnd.android.cursor.item/vnd.sysato.comic.download_episode";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db;

		Uri itemUri = null;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return itemUri;
		}

		// A row URI is not a valid insert target and reaches default, which throws ComicException.
		switch (uriMatcher.match(uri)) {
		case 1:
			// On failure db.insert returns -1; then null is returned and no change is notified.
			long id = db.insert(EPISODE_TABLE, null, values);
			if (id < 0) {
				break;
			}
			itemUri = ContentUris.withAppendedId(contentUri, id);
			getContext().getContentResolver().notifyChange(itemUri, null);
			break;

		default:
			throw new ComicException("Failed to insert row into " + uri);
		}

		return itemUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db;

		// -1 means the database could not be opened, separate from a delete that matched 0 rows.
		int numberDeleted = -1;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return numberDeleted;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			numberDeleted = db.delete(EPISODE_TABLE, selection, selectionArgs);
			break;

		case 2:
			numberDeleted = db.delete(EPISODE_TABLE,
					UriSelectionHelper.buildIdSelection(uri, selection),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return numberDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db;

		int numberUpdated = -1;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return numberUpdated;
		}

		// Neither delete nor update sends a change notification; only insert does.
		switch (uriMatcher.match(uri)) {
		case 1:
			numberUpdated = db.update(EPISODE_TABLE, values, selection,
					selectionArgs);
			break;

		case 2:
			numberUpdated = db.update(EPISODE_TABLE, values,
					UriSelectionHelper.buildIdSelection(uri, selection),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return numberUpdated;
	}

}
