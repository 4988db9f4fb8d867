/*
 * Implements the history database for Room over two tables: audio_book_history, keyed by id, and
 * audio_book_episode_history, keyed by episode_id. The open-helper delegate creates, drops and
 * validates both tables together, and relays lifecycle events to registered callbacks. Opening
 * stores the connection and starts change tracking on both tables. Each DAO getter builds its DAO
 * once, locking on the database instance, and the two getters share that lock.
 */
package com.sysato.comic.db.audio.history;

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

public final class AudioBookHistoryDataBase_Impl extends AudioBookHistoryDataBase {
	/**
	 * Both DAO fields are volatile so the unlocked fast-path reads in their getters see fully
	 * built instances.
	 */
	private volatile AudioBookHistoryDao historyDao;
	private volatile AudioBookEpisodeHistoryDao episodeHistoryDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		// Version 2 mirrors the @Database annotation. The first hash must equal the one inserted
		// into room_master_table in createAllTables.
		RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
			@Override
			public void createAllTables(SupportSQLiteDatabase db) {
				// Defines the book-level table. Each of its 11 columns and their nullability must
				// match the expected map in onValidateSchema.
				db.execSQL("CREATE TABLE IF NOT EXISTS `audio_book_history` (`id` INTEGER NOT NULL, `cover` TEXT, `name` TEXT, `author` TEXT, `status` INTEGER NOT NULL, `episode_count` INTEGER NOT NULL, `episode_index` INTEGER NOT NULL, `episode_id` INTEGER NOT NULL, `position` INTEGER NOT NULL, `recent_date` INTEGER NOT NULL, `history_status` INTEGER NOT NULL, PRIMARY KEY(`id`))");
				// Holds two NOT NULL integers with episode_id alone as the primary key, so each
				// episode id has at most one cartoon_id row.
				db.execSQL("CREATE TABLE IF NOT EXISTS `audio_book_episode_history` (`episode_id` INTEGER NOT NULL, `cartoon_id` INTEGER NOT NULL, PRIMARY KEY(`episode_id`))");
				db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// The fixed row is replaced on each create, so a later open can compare the stored
				// identity with this schema.
				db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'abd7021474bb1356a4bb9154211c306d')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase db) {
				// Both tables are dropped before any callback hears of the destructive migration,
				// so callbacks run after both are gone.
				db.execSQL("DROP TABLE IF EXISTS `audio_book_history`");
				db.execSQL("DROP TABLE IF EXISTS `audio_book_episode_history`");
				if (AudioBookHistoryDataBase_Impl.this.mCallbacks != null) {
					int size = AudioBookHistoryDataBase_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i += 1) {
						((RoomDatabase.Callback) AudioBookHistoryDataBase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
					}
				}
			}

			@Override
			protected void onCreate(SupportSQLiteDatabase db) {
				// Forwarded only after both tables have been created.
				if (AudioBookHistoryDataBase_Impl.this.mCallbacks != null) {
					int size = AudioBookHistoryDataBase_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i += 1) {
						((RoomDatabase.Callback) AudioBookHistoryDataBase_Impl.this.mCallbacks.get(i)).onCreate(db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase db) {
				// Order matters here: the connection is stored, then the tracker is initialised
				// over both tables, and only then do callbacks run.
				AudioBookHistoryDataBase_Impl.this.mDatabase = db;
				AudioBookHistoryDataBase_Impl.this.internalInitInvalidationTracker(db);
				if (AudioBookHistoryDataBase_Impl.this.mCallbacks != null) {
					int size = AudioBookHistoryDataBase_Impl.this.mCallbacks.size();
					for (int i = 0; i < size; i += 1) {
						((RoomDatabase.Callback) AudioBookHistoryDataBase_Impl.this.mCallbacks.get(i)).onOpen(db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase db) {
				// Clears FTS sync triggers before migrating. Neither table here is an FTS table.
				DBUtil.dropFtsSyncTriggers(db);
			}

			@Override
			protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
				// Expected shape of audio_book_history. Only cover, name and author may be null,
				// and id is the sole key column at position 1.
				HashMap<String, TableInfo.Column> _columnsAudioBookHistory = new HashMap(11);
				_columnsAudioBookHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				_columnsAudioBookHistory.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
				_columnsAudioBookHistory.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
				_columnsAudioBookHistory.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, 1));
				_columnsAudioBookHistory.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
				_columnsAudioBookHistory.put("episode_count", new TableInfo.Column("episode_count", "INTEGER", true, 0, null, 1));
				_columnsAudioBookHistory.put("episode_index", new TableInfo.Column("episode_index", "INTEGER", true, 0, null, 1));
				_columnsAudioBookHistory.put("episode_id", new TableInfo.Column("episode_id", "INTEGER", true, 0, null, 1));
				_columnsAudioBookHistory.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
				_columnsAudioBookHistory.put("recent_date", new TableInfo.Column("recent_date", "INTEGER", true, 0, null, 1));
				_columnsAudioBookHistory.put("history_status", new TableInfo.Column("history_status", "INTEGER", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> _foreignKeysAudioBookHistory = new HashSet(0);
				HashSet<TableInfo.Index> _indicesAudioBookHistory = new HashSet(0);
				TableInfo _infoAudioBookHistory = new TableInfo("audio_book_history", _columnsAudioBookHistory, _foreignKeysAudioBookHistory, _indicesAudioBookHistory);
				TableInfo _existingAudioBookHistory = TableInfo.read(db, "audio_book_history");
				// Returns at the first mismatched table, so a broken audio_book_history hides any
				// problem in the episode table until it is resolved.
				if (!_infoAudioBookHistory.equals(_existingAudioBookHistory)) {
					return new RoomOpenHelper.ValidationResult(false, "audio_book_history(com.sysato.comic.db.audio.history.AudioBookHistory).\n Expected:\n" + _infoAudioBookHistory + "\n Found:\n" + _existingAudioBookHistory);
				}
				// Expected episode table: two NOT NULL INTEGER columns, with episode_id at key
				// position 1.
				HashMap<String, TableInfo.Column> _columnsAudioBookEpisodeHistory = new HashMap(2);
				_columnsAudioBookEpisodeHistory.put("episode_id", new TableInfo.Column("episode_id", "INTEGER", true, 1, null, 1));
				_columnsAudioBookEpisodeHistory.put("cartoon_id", new TableInfo.Column("cartoon_id", "INTEGER", true, 0, null, 1));
				HashSet<TableInfo.ForeignKey> _foreignKeysAudioBookEpisodeHistory = new HashSet(0);
				HashSet<TableInfo.Index> _indicesAudioBookEpisodeHistory = new HashSet(0);
				TableInfo _infoAudioBookEpisodeHistory = new TableInfo("audio_book_episode_history", _columnsAudioBookEpisodeHistory, _foreignKeysAudioBookEpisodeHistory, _indicesAudioBookEpisodeHistory);
				TableInfo _existingAudioBookEpisodeHistory = TableInfo.read(db, "audio_book_episode_history");
				// Valid only when both tables matched. For example, if the file lacks
				// audio_book_episode_history, TableInfo.read yields no columns and validation
				// fails with the message below.
				if (_infoAudioBookEpisodeHistory.equals(_existingAudioBookEpisodeHistory)) {
					return new RoomOpenHelper.ValidationResult(true, null);
				}
				return new RoomOpenHelper.ValidationResult(false, "audio_book_episode_history(com.sysato.comic.db.audio.history.AudioBookEpisodeHistory).\n Expected:\n" + _infoAudioBookEpisodeHistory + "\n Found:\n" + _existingAudioBookEpisodeHistory);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}
		}, "abd7021474bb1356a4bb9154211c306d", "cb7c1c7df1c5ad4ae99896e135b366ee");
		// Hands the Room helper to the factory as the callback that drives create, upgrade and
		// open for the file named in config.
		SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
		return config.sqliteOpenHelperFactory.create(_sqliteConfig);
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		HashMap<String, String> shadowTablesMap = new HashMap(0);
		HashMap<String, Set<String>> viewTables = new HashMap(0);
		// Observes both tables. No FTS shadow tables or views are registered.
		return new InvalidationTracker(this, shadowTablesMap, viewTables, "audio_book_history", "audio_book_episode_history");
	}

	@Override
	public AudioBookHistoryDao historyDao() {
		AudioBookHistoryDao audioBookHistoryDao;
		// An unlocked read is enough once the DAO is set, because the field is volatile.
		if (this.historyDao != null) {
			return this.historyDao;
		}
		// Both getters lock on this database, so creating one DAO briefly blocks creation of the
		// other.
		synchronized (this) {
			if (this.historyDao == null) {
				this.historyDao = new AudioBookHistoryDaoImpl(this);
			}
			audioBookHistoryDao = this.historyDao;
		}
		return audioBookHistoryDao;
	}

	@Override
	public AudioBookEpisodeHistoryDao episodeHistoryDao() {
		AudioBookEpisodeHistoryDao audioBookEpisodeHistoryDao;
		if (this.episodeHistoryDao != null) {
			return this.episodeHistoryDao;
		}
		synchronized (this) {
			// Checked again under the lock. Without this check, two racing threads could each
			// build a DAO and return different instances.
			if (this.episodeHistoryDao == null) {
				this.episodeHistoryDao = new AudioBookEpisodeHistoryDaoImpl(this);
			}
			audioBookEpisodeHistoryDao = this.episodeHistoryDao;
		}
		return audioBookEpisodeHistoryDao;
	}

}
