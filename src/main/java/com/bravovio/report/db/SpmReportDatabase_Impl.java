/*
 * Room database for the single spm_report table. The open helper built here creates the table on
 * first use, validates the stored schema on later opens and forwards lifecycle events to
 * registered callbacks. getDao lazily builds one shared ReportDaoImpl over this database. The
 * tracker, clearAllTables and the schema checks all name only spm_report, so a new table has to be
 * added in each of them.
 */
package com.bravovio.report.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.ReportDao;
import dao.ReportDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SpmReportDatabase_Impl extends SpmReportDatabase
{
	/**
	 * volatile so the unlocked read in getDao sees a fully built DAO published by another thread.
	 */
	private volatile ReportDao dao;

	@Override
	public void clearAllTables() {
		final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
		// The delete runs inside a Room transaction, so either every row is removed or none is;
		// the table itself stays.
		beginTransaction();
		try {
			db.execSQL("DELETE FROM `spm_report`");
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		// There are no shadow tables or views, so the tracker watches spm_report alone.
		final HashMap<String, String> shadowTablesMap = new HashMap<>(0);
		final HashMap<String, Set<String>> viewTables = new HashMap<>(0);
		return new InvalidationTracker(this, shadowTablesMap, viewTables,
				"spm_report");
	}

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		// 1 is the schema version. The first hash passed below must equal the one inserted into
		// room_master_table in createAllTables, or Room treats the stored schema as different.
		final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase db) {
				// id is the only autoincrement primary key, and private_data is the only column
				// allowed to be null; onValidateSchema must mirror these flags exactly.
				db.execSQL("CREATE TABLE IF NOT EXISTS `spm_report` (`spmid` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `last_pv` TEXT NOT NULL, `private_data` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `event` TEXT NOT NULL)");
				db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '80c89d4c61bc7ff6142c1bf84318ceef')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase db) {
				// Only spm_report is dropped, and callbacks are then told that a destructive
				// migration happened.
				db.execSQL("DROP TABLE IF EXISTS `spm_report`");
				if (mCallbacks != null) {
					for (RoomDatabase.Callback callback : mCallbacks) {
						callback.onDestructiveMigration(db);
					}
				}
			}

			@Override
			public void onCreate(SupportSQLiteDatabase db) {
				if (mCallbacks != null) {
					for (RoomDatabase.Callback callback : mCallbacks) {
						callback.onCreate(db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase db) {
				// The database is stored and the invalidation tracker set up before user callbacks
				// run, so callbacks see a ready database.
				mDatabase = db;
				internalInitInvalidationTracker(db);
				if (mCallbacks != null) {
					for (RoomDatabase.Callback callback : mCallbacks) {
						callback.onOpen(db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase db) {
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase db) {
				// After any migration, leftover FTS sync triggers are removed.
				DBUtil.dropFtsSyncTriggers(db);
			}

			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
				// This builds the expected schema: seven columns, where id has primary key
				// position 1 and the rest 0. The true/false argument is the not-null flag, so only
				// private_data passes false.
				final HashMap<String, TableInfo.Column> prepareStudyModelColumnsMap = new HashMap<>(7);
				prepareStudyModelColumnsMap.put("spmid", new TableInfo.Column("spmid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				prepareStudyModelColumnsMap.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				prepareStudyModelColumnsMap.put("last_pv", new TableInfo.Column("last_pv", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				prepareStudyModelColumnsMap.put("private_data", new TableInfo.Column("private_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				prepareStudyModelColumnsMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				prepareStudyModelColumnsMap.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				prepareStudyModelColumnsMap.put("event", new TableInfo.Column("event", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> prepareStudyModelForeignKeysSet = new HashSet<>(0);
				final HashSet<TableInfo.Index> prepareStudyModelIndicesSet = new HashSet<>(0);
				final TableInfo prepareStudyModelTableInfo = new TableInfo("spm_report", prepareStudyModelColumnsMap, prepareStudyModelForeignKeysSet, prepareStudyModelIndicesSet);
				final TableInfo existingPrepareStudyModel = TableInfo.read(db, "spm_report");
				// On a mismatch, the result is invalid and carries both the expected and found
				// descriptions for the error message.
				if (!prepareStudyModelTableInfo.equals(existingPrepareStudyModel)) {
					return new RoomOpenHelper.ValidationResult(false, "spm_report(com.bravovio.report.db.entities.SpmReportModel).\n"
							+ " Expected:\n" + prepareStudyModelTableInfo + "\n"
							+ " Found:\n" + existingPrepareStudyModel);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "80c89d4c61bc7ff6142c1bf84318ceef", "fcf2fcc0e059824eabe12f34620bd031");
		// The Room helper is installed as the callback of a configuration that uses the database
		// name from config, and the configured factory builds the real SQLite helper.
		final SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
		return config.sqliteOpenHelperFactory.create(builder);
	}

	@Override
	public List getAutoMigrations(Map autoMigrationSpecs) {
		// No automatic migrations are defined, so both collections are empty.
		return new ArrayList();
	}

	@Override
	public Set getRequiredAutoMigrationSpecs() {
		return new HashSet();
	}

	@Override
	protected Map getRequiredTypeConverters() {
		final HashMap _typeConvertersMap = new HashMap();
		// Links ReportDao to the type converters its implementation declares it needs.
		_typeConvertersMap.put(ReportDao.class, ReportDaoImpl.getRequiredConverters());
		return _typeConvertersMap;
	}

	@Override
	public ReportDao getDao() {
		// The fast path skips the lock. The second null check inside synchronized stops two
		// threads that both saw null from each creating a DAO.
		if (this.dao != null) {
			return this.dao;
		} else {
			synchronized (this) {
				if (this.dao == null) {
					this.dao = new ReportDaoImpl(this);
				}
				return this.dao;
			}
		}
	}
}
