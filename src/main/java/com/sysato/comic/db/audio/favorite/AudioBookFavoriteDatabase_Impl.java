/*
 * Implements the favorites database for Room. An open-helper delegate creates, drops and checks
 * the single audio_book_favorite table, and passes create, open and destructive-migration events
 * to any registered RoomDatabase callbacks. On open it stores the connection and starts
 * invalidation tracking on that table, the only one createInvalidationTracker names.
 * clearAllTables wipes the rows in a transaction, then checkpoints and vacuums the file. The DAO
 * is built on first use and shared after that.
 */
package com.sysato.comic.db.audio.favorite;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AudioBookFavoriteDatabase_Impl extends AudioBookFavoriteDatabase {
	/**
	 * Cached DAO, volatile so that the unlocked null check in favoriteDao sees an instance fully
	 * published by another thread.
	 */
	private volatile AudioBookFavoriteDao favoriteDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		// Delegate version 1 matches the version in the @Database annotation. The first hash
		// argument is the same string that createAllTables writes into room_master_table, and the
		// two must stay identical or the stored identity will not match on a later open.
		RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase db) {
				// The columns and NOT NULL constraints here must agree exactly with the expected
				// TableInfo built in onValidateSchema, or validation reports a mismatch.
				db.execSQL("CREATE TABLE IF NOT EXISTS `audio_book_favorite` (`id` INTEGER NOT NULL, `cover` TEXT, `name` TEXT, `author` TEXT, `status` INTEGER NOT NULL, `episode_count` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `operate` INTEGER NOT NULL, `recent_data` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
				db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// Writes this schema's identity hash into a fixed row, replacing any earlier
				// value, so that later opens can compare it.
				db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a0cbb59cfeff566a2bf952f94133f4e3')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase db) {
				// The table is dropped first and only then are callbacks told about the
				// destructive migration. A null callback list means none were registered.
				db.execSQL("DROP TABLE IF EXISTS `audio_book_favorite`");
				if (AudioBookFavoriteDatabase_Impl.this.mCallbacks != null) {
					int size = AudioBookFavoriteDatabase_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i += 1) {
						((RoomDatabase.Callback) AudioBookFavoriteDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
					}
				}
			}

			@Override
			protected void onCreate(SupportSQLiteDatabase db) {
				// Runs after createAllTables on a fresh file, so callbacks already find the table
				// in place.
				if (AudioBookFavoriteDatabase_Impl.this.mCallbacks != null) {
					int size = AudioBookFavoriteDatabase_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i += 1) {
						((RoomDatabase.Callback) AudioBookFavoriteDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase db) {
				// Stores the connection and starts invalidation tracking before notifying
				// callbacks, so a callback finds both already set up.
				AudioBookFavoriteDatabase_Impl.this.mDatabase = db;
				AudioBookFavoriteDatabase_Impl.this.internalInitInvalidationTracker(db);
				if (AudioBookFavoriteDatabase_Impl.this.mCallbacks != null) {
					int size = AudioBookFavoriteDatabase_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i += 1) {
						((RoomDatabase.Callback) AudioBookFavoriteDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase db) {
				// Removes FTS sync triggers before a migration runs. This schema declares no FTS
				// tables, since the shadow-table map in createInvalidationTracker is empty.
				DBUtil.dropFtsSyncTriggers(db);
			}

			@Override
			protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
				// Builds the expected table shape. In each Column, true marks NOT NULL and the
				// fourth argument is the primary-key position, where 0 means the column is not
				// part of the key.
				HashMap<String, TableInfo.Column> _columnsAudioBookFavorite = new HashMap(10);
				_columnsAudioBookFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				_columnsAudioBookFavorite.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
				_columnsAudioBookFavorite.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
				_columnsAudioBookFavorite.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
				_columnsAudioBookFavorite.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
				_columnsAudioBookFavorite.put("episode_count", new TableInfo.Column("episode_count", "INTEGER", true, 0, null, 1));
				_columnsAudioBookFavorite.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
				_columnsAudioBookFavorite.put("operate", new TableInfo.Column("operate", "INTEGER", true, 0, null, 1));
				_columnsAudioBookFavorite.put("recent_data", new TableInfo.Column("recent_data", "INTEGER", true, 0, null, 1));
				_columnsAudioBookFavorite.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> _foreignKeysAudioBookFavorite = new HashSet(0);
				HashSet<TableInfo.Index> _indicesAudioBookFavorite = new HashSet(0);
				TableInfo _infoAudioBookFavorite = new TableInfo("audio_book_favorite", _columnsAudioBookFavorite, _foreignKeysAudioBookFavorite, _indicesAudioBookFavorite);
				TableInfo _existingAudioBookFavorite = TableInfo.read(db, "audio_book_favorite");
				// Compares the expected shape with what TableInfo.read finds in the file. For
				// example, if cover were NOT NULL on disk, equality fails and the message prints
				// both shapes.
				if (_infoAudioBookFavorite.equals(_existingAudioBookFavorite)) {
					return new RoomOpenHelper.ValidationResult(true, null);
				}
				return new RoomOpenHelper.ValidationResult(false, "audio_book_favorite(com.sysato.comic.db.audio.favorite.AudioBookFavorite).\n Expected:\n" + _infoAudioBookFavorite + "\n Found:\n" + _existingAudioBookFavorite);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}
		}, "a0cbb59cfeff566a2bf952f94133f4e3", "9444f3550551c3bd0e8a29ec46314ffb");
		// Wraps the Room helper as the SQLite open callback and lets the configured factory build
		// the real helper for config.name.
		SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
		return config.sqliteOpenHelperFactory.create(_sqliteConfig);
	}

	@Override
	public void clearAllTables() {
		// Throws when called on the main thread, unless the builder allowed main-thread queries.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			// Deletes the rows but keeps the table, so the schema and the identity row stay valid.
			_db.execSQL("DELETE FROM `audio_book_favorite`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// Runs even if the delete failed. The full checkpoint folds WAL contents into the main
			// file before VACUUM shrinks it.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// SQLite cannot VACUUM inside a transaction, so the step is skipped while an outer
			// transaction is still open.
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		HashMap<String, String> shadowTablesMap = new HashMap(0);
		HashMap<String, Set<String>> viewTables = new HashMap(0);
		// No FTS shadow tables or views are registered, and only audio_book_favorite is watched
		// for change notifications.
		return new InvalidationTracker(this, shadowTablesMap, viewTables, "audio_book_favorite");
	}

	@Override
	public AudioBookFavoriteDao favoriteDao() {
		AudioBookFavoriteDao audioBookFavoriteDao;
		// Fast path without locking once the DAO exists.
		if (this.favoriteDao != null) {
			return this.favoriteDao;
		}
		synchronized (this) {
			// Checked again under the lock, so two threads that both passed the first check still
			// share one instance.
			if (this.favoriteDao == null) {
				this.favoriteDao = new AudioBookFavoriteDaoImpl(this);
			}
			audioBookFavoriteDao = this.favoriteDao;
		}
		return audioBookFavoriteDao;
	}
}
