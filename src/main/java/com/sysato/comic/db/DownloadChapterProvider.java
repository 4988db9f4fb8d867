/*
 * Stores downloaded-chapter records in the download_chapter table of a local SQLite file and
 * serves them as a content provider under com.sysato.comic.download_chapter. Every call first
 * opens the database through one helper kept in a static field, so all instances of this provider
 * in the process share it. The URI is then matched either as the whole table or as one numeric row
 * id, and the matching SQLiteDatabase call runs. If the database cannot be opened, query and
 * insert return null and delete and update return -1 rather than throwing. Only insert posts a
 * change notification.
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

public class DownloadChapterProvider extends ContentProvider {
	/**
	 * Set by the first onCreate and reused afterwards; it stays null until some instance's
	 * onCreate has run.
	 */
	public static ChapterDbHelper dbHelper;

	public static final Uri contentUri = Uri
			.parse("content://com.sysato.comic.download_chapter/chapter");

	private static final String CHAPTER_TABLE = "download_chapter";

	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Code 1 means the whole table and code 2 a single row. '#' matches only a numeric
		// segment, so .../chapter/42 gives 2, and .../chapter/abc gives NO_MATCH, which makes
		// every method throw.
		uriMatcher.addURI("com.sysato.comic.download_chapter", "chapter", 1);
		uriMatcher
				.addURI("com.sysato.comic.download_chapter", "chapter/#", 2);
	}

	private static class ChapterDbHelper extends SQLiteOpenHelper {

		/**
		 * Raising this makes the helper call onUpgrade with the old number the next time the file
		 * is opened.
		 */
		private static final int DATABASE_VERSION = 2;
		private static final String DATABASE_NAME = "download_chapter.db";

		public ChapterDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + CHAPTER_TABLE
					+ " (_id INTEGER PRIMARY KEY,book_id INTEGER,title TEXT,"
					+ "episode_id INTEGER,download_status INTEGER,"
					+ "episode_index INTEGER,download_precent INTEGER,"
					+ "download_chapter_size DECIMAL,episode_size BIGINT,"
					+ "download_file_path TEXT,download_url TEXT);");
			// A new file is built with the version-1 columns and then brought up to date by the
			// same steps an upgrade runs. A new column therefore belongs in onUpgrade only. A
			// fresh table ends with 11 + 3 = 14 columns.
			onUpgrade(db, 1, DATABASE_VERSION);
		}

		/**
		 * Each step is guarded by oldVersion alone and newVersion is not read, so later versions
		 * stack as further guarded blocks that run in order.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 2: the error code of the last try and the chapter's simplified-script file.
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE " + CHAPTER_TABLE + " ADD download_error_code INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + CHAPTER_TABLE + " ADD simplified_download_url TEXT");
				db.execSQL("ALTER TABLE " + CHAPTER_TABLE + " ADD simplified_download_file_path TEXT");
			}
		}

	}

	@Override
	public boolean onCreate() {
		// The guard keeps the first helper when more than one provider instance is created.
		if (dbHelper == null) {
			Context context = getContext();
			dbHelper = new ChapterDbHelper(context);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db;

		Cursor cursor = null;

		try {
			// The file is opened, and created or upgraded by the helper, here on first use rather
			// than in onCreate. An open failure becomes a null cursor.
			db = dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			return cursor;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			cursor = db.query(CHAPTER_TABLE, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case 2:
			// For a row URI, both the URI and the caller's selection go to
			// UriSelectionHelper.buildIdSelection, whose result is the WHERE clause. selectionArgs
			// pass through unchanged.
			cursor = db.query(CHAPTER_TABLE, projection,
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

		// Only the table URI accepts inserts. A row URI such as .../chapter/5 falls to default and
		// throws ComicException.
		switch (uriMatcher.match(uri)) {
		case 1:
			// db.insert returns -1 on failure; then null is returned and no one is notified.
			long id = db.insert(CHAPTER_TABLE, null, values);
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

		// -1 marks a database that could not be opened, which callers can tell apart from 0 rows
		// deleted.
		int numberDeleted = -1;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return numberDeleted;
		}

		// Unlike insert, neither delete nor update posts a change notification after it runs.
		switch (uriMatcher.match(uri)) {
		case 1:
			numberDeleted = db.delete(CHAPTER_TABLE, selection, selectionArgs);
			break;

		case 2:
			numberDeleted = db.delete(CHAPTER_TABLE,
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

		// As in delete, -1 means the database could not be opened, not that no row matched.
		int numberUpdated = -1;

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			return numberUpdated;
		}

		switch (uriMatcher.match(uri)) {
		case 1:
			numberUpdated = db.update(CHAPTER_TABLE, values, selection,
					selectionArgs);
			break;

		case 2:
			numberUpdated = db.update(CHAPTER_TABLE, values,
					UriSelectionHelper.buildIdSelection(uri, selection),
					selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI:" + uri);
		}

		return numberUpdated;
	}

}
