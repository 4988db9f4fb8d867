/*
 * Declares the Room database that stores activity and event rows, hands out its two DAOs, and
 * keeps one process-wide instance built on first request. Upgrades reach the current schema in
 * steps. A database at version 1 or 2 is brought to version 3 by copying each table into a freshly
 * defined table. Version 3 then moves to 100 without changes. The rebuilt table definitions match
 * the create statements in the generated implementation, whose schema check compares the stored
 * tables against them.
 */
package com.bravovio.tcclick.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import tracking.ActivityDao;
import tracking.EventDao;

public abstract class TCClickDatabase extends RoomDatabase {

  /**
   * 接口类
   */
  public abstract EventDao eventDao();

  public abstract ActivityDao activityDao();

  /**
   * Guarded by the class lock that getInstance holds. Once built, it stays set for the life of the
   * process.
   */
  private static TCClickDatabase instance;

  /**
   * 单例模式
   */
  public static synchronized TCClickDatabase getInstance(Context context) {
    if (instance == null) {
      // The application context keeps the singleton from holding an activity, and any context
      // passed after the first build is ignored. allowMainThreadQueries lets DAO calls run on the
      // UI thread instead of Room throwing there.
      instance = Room.databaseBuilder(context.getApplicationContext(), TCClickDatabase.class, "tcclick.db")
          .allowMainThreadQueries()
          .addMigrations(migration1To3, migration2To3, migration3To100)
          .build();
    }
    return instance;
  }

  /**
   * 数据库迁移
   */
  private static final Migration migration1To3 = new Migration(1, 3) {
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
      // 重建 activities 表
      database.execSQL("CREATE TABLE IF NOT EXISTS `activities_tmp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activity` TEXT, `start_at` INTEGER NOT NULL, `end_at` INTEGER NOT NULL)");
      // Rows are copied before the old table is dropped, because dropping first would lose them.
      // INSERT OR ABORT makes a row that breaks the new NOT NULL columns, such as a null start_at,
      // abort the statement and fail the migration.
      database.execSQL("INSERT OR ABORT INTO activities_tmp (id,activity,start_at,end_at) SELECT id,activity,start_at,end_at FROM activities");
      database.execSQL("DROP TABLE activities");
      // The rename comes last because the original name is free only after the drop.
      database.execSQL("ALTER TABLE activities_tmp RENAME TO activities");

      // 重建 events 表
      database.execSQL("CREATE TABLE IF NOT EXISTS `events_tmp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `param` TEXT, `value` TEXT, `version` TEXT, `created_at` INTEGER NOT NULL)");
      database.execSQL("INSERT OR ABORT INTO events_tmp (id,name,param,value,version,created_at) SELECT id,name,param,value,version,created_at FROM events");
      database.execSQL("DROP TABLE events");
      database.execSQL("ALTER TABLE events_tmp RENAME TO events");
    }
  };
  /**
   * Runs the same rebuild as migration1To3; Room picks it for a database stored at version 2, then
   * continues with 3 to 100.
   */
  private static final Migration migration2To3 = new Migration(2, 3) {
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
      // 重建 activities 表
      database.execSQL("CREATE TABLE IF NOT EXISTS `activities_tmp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activity` TEXT, `start_at` INTEGER NOT NULL, `end_at` INTEGER NOT NULL)");
      database.execSQL("INSERT OR ABORT INTO activities_tmp (id,activity,start_at,end_at) SELECT id,activity,start_at,end_at FROM activities");
      database.execSQL("DROP TABLE activities");
      database.execSQL("ALTER TABLE activities_tmp RENAME TO activities");

      // 重建 events 表
      database.execSQL("CREATE TABLE IF NOT EXISTS `events_tmp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `param` TEXT, `value` TEXT, `version` TEXT, `created_at` INTEGER NOT NULL)");
      database.execSQL("INSERT OR ABORT INTO events_tmp (id,name,param,value,version,created_at) SELECT id,name,param,value,version,created_at FROM events");
      database.execSQL("DROP TABLE events");
      database.execSQL("ALTER TABLE events_tmp RENAME TO events");
    }
  };
  /**
   * Lets a database at version 3 reach 100; its tables already match the expected schema, so
   * nothing runs.
   */
  private static final Migration migration3To100 = new Migration(3, 100) {
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
      // 无结构变更
    }
  };
}
