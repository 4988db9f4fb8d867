/*
 * Room database for three account tables: account info, user token and login status.
 * createOpenHelper wraps a version-2 RoomOpenHelper delegate in the configured SQLite helper
 * factory; the delegate creates, drops and validates the schema and forwards lifecycle events to
 * any registered callbacks. onOpen records the opened connection and starts the invalidation
 * tracker, which watches the same three tables. Each DAO getter builds its instance on first use
 * and caches it in a volatile field, so every later call returns that same object. clearAllTables
 * empties all three tables inside one transaction.
 */
package media.ake.showfun.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.account.db.dao.AccountConfigDao;
import app.account.db.dao.AccountInfoDao;
import app.account.db.dao.AccountInfoDao_Impl;
import app.account.db.dao.LoginStatusDao_Impl;
import app.account.db.dao.UserTokenDao;
import app.account.db.dao.UserTokenDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AccountDatabase_Impl extends AccountDatabase {
    /**
     * Each field stays null until its getter first runs; volatile lets the unlocked fast-path read
     * see a fully built instance.
     */
    public volatile AccountConfigDao loginStatusDao;
    public volatile AccountInfoDao accountInfoDao;
    public volatile UserTokenDao userTokenDao;

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because no views or shadow tables are involved, so the tracker
        // observes only the three table names given.
        HashMap<String, String> hashMap = new HashMap<>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "show_fun_account_info", "show_fun_user_token", "show_fun_login_status");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The first hash string equals the value written into room_master_table by
        // createAllTables, so a database created here passes the identity check on later opens.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // IF NOT EXISTS keeps each statement harmless when the table is already present.
                db.execSQL("CREATE TABLE IF NOT EXISTS `show_fun_account_info` (`_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `nick_name` TEXT, `image_url` TEXT, `gender` INTEGER NOT NULL, `birthday` TEXT, `intro` TEXT, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `show_fun_user_token` (`_id` INTEGER NOT NULL, `token` TEXT NOT NULL, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `show_fun_login_status` (`_id` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 with INSERT OR REPLACE keeps a single identity row no matter
                // how often creation runs.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '351f790e877d261c30a0d08cc99d4cf3')");
            }

            @Override
            // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `show_fun_account_info`");
                db.execSQL("DROP TABLE IF EXISTS `show_fun_user_token`");
                db.execSQL("DROP TABLE IF EXISTS `show_fun_login_status`");

                // mCallbacks can be null when none were registered; otherwise each callback is
                // told after all three tables are gone.
                if (AccountDatabase_Impl.this.mCallbacks != null) {
                    int size = AccountDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AccountDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (AccountDatabase_Impl.this.mCallbacks != null) {
                    int size = AccountDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AccountDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The connection is stored before the tracker is initialised and before callbacks
                // run, so both work against this open database.
                AccountDatabase_Impl.this.mDatabase = db;
                AccountDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AccountDatabase_Impl.this.mCallbacks != null) {
                    int size = AccountDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) AccountDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Full-text-search sync triggers are removed before any migration steps run.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(7);
                // Column arguments are name, SQL type, not-null flag and primary-key position; _id
                // is position 1, every other column is 0, and none has a default.
                hashMap.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, 1));
                hashMap.put("nick_name", new TableInfo.Column("nick_name", "TEXT", false, 0, null, 1));
                hashMap.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, 1));
                hashMap.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, 1));
                hashMap.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, 1));
                hashMap.put("intro", new TableInfo.Column("intro", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet2 = new HashSet<>(0);
                TableInfo expectedAccountInfo = new TableInfo("show_fun_account_info", hashMap, hashSet, hashSet2);
                TableInfo foundAccountInfo = TableInfo.read(db, "show_fun_account_info");
                // Tables are checked in sequence and the first mismatch ends validation; for
                // example, if show_fun_user_token lacked its token column, account info would
                // pass, the token failure would be returned, and show_fun_login_status would never
                // be read.
                if (expectedAccountInfo.equals(foundAccountInfo)) {
                    HashMap<String, TableInfo.Column> hashMap2 = new HashMap<>(2);
                    hashMap2.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                    hashMap2.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, 1));
                    HashSet<TableInfo.ForeignKey> hashSet3 = new HashSet<>(0);
                    HashSet<TableInfo.Index> hashSet4 = new HashSet<>(0);
                    TableInfo expectedUserToken = new TableInfo("show_fun_user_token", hashMap2, hashSet3, hashSet4);
                    TableInfo foundUserToken = TableInfo.read(db, "show_fun_user_token");
                    if (expectedUserToken.equals(foundUserToken)) {
                        HashMap<String, TableInfo.Column> hashMap3 = new HashMap<>(2);
                        hashMap3.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                        hashMap3.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                        HashSet<TableInfo.ForeignKey> hashSet5 = new HashSet<>(0);
                        HashSet<TableInfo.Index> hashSet6 = new HashSet<>(0);
                        TableInfo expectedLoginStatus = new TableInfo("show_fun_login_status", hashMap3, hashSet5, hashSet6);
                        TableInfo foundLoginStatus = TableInfo.read(db, "show_fun_login_status");
                        if (expectedLoginStatus.equals(foundLoginStatus)) {
                            // Success is reported only after all three tables match their expected
                            // column sets, with no foreign keys or indices.
                            return new RoomOpenHelper.ValidationResult(true, null);
                        }
                        // Failure messages pair the expected and found table descriptions so a
                        // schema mismatch can be diagnosed from the text alone.
                        return new RoomOpenHelper.ValidationResult(false, "show_fun_login_status(media.ake.showfun.db.LoginStatus).\n Expected:\n" + expectedLoginStatus + "\n Found:\n" + foundLoginStatus);
                    }
                    return new RoomOpenHelper.ValidationResult(false, "show_fun_user_token(media.ake.showfun.db.AccountToken).\n Expected:\n" + expectedUserToken + "\n Found:\n" + foundUserToken);
                }
                return new RoomOpenHelper.ValidationResult(false, "show_fun_account_info(media.ake.showfun.db.AccountInfo).\n Expected:\n" + expectedAccountInfo + "\n Found:\n" + foundAccountInfo);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "351f790e877d261c30a0d08cc99d4cf3", "42e7f3f191ef22bc81a0ad96c8ab3145");
        // The helper is registered as the SQLite callback, so creation, opening and migration
        // events for the database name in config reach the delegate above.
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        configBuilder.name(config.name);
        configBuilder.callback(openHelper);
        return config.sqliteOpenHelperFactory.create(configBuilder.build());
    }

    @Override
    public void clearAllTables() {
        // Room's main-thread check runs before any database work starts.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes commit together; if one throws, setTransactionSuccessful is
            // skipped and endTransaction in the finally block rolls the whole clear back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `show_fun_account_info`");
            db.execSQL("DELETE FROM `show_fun_user_token`");
            db.execSQL("DELETE FROM `show_fun_login_status`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override // media.ake.showfun.db.AccountDatabase
    public AccountInfoDao getAccountDao() {
        AccountInfoDao accountInfoDao;
        // Fast path: once created, the cached DAO is returned without taking the lock.
        if (this.accountInfoDao != null) {
            return this.accountInfoDao;
        }
        synchronized (this) {
            // Re-checking under the lock stops two threads that both saw null from creating two
            // instances.
            if (this.accountInfoDao == null) {
                this.accountInfoDao = new AccountInfoDao_Impl(this);
            }
            // The value is copied to a local inside the lock so the returned reference is the one
            // seen while holding it.
            accountInfoDao = this.accountInfoDao;
        }
        return accountInfoDao;
    }

    @Override // media.ake.showfun.db.AccountDatabase
    public UserTokenDao getAccountExtraDao() {
        UserTokenDao userTokenDao;
        // Same lazy, double-checked pattern as getAccountDao, caching UserTokenDao_Impl in
        // userTokenDao.
        if (this.userTokenDao != null) {
            return this.userTokenDao;
        }
        synchronized (this) {
            if (this.userTokenDao == null) {
                this.userTokenDao = new UserTokenDao_Impl(this);
            }
            userTokenDao = this.userTokenDao;
        }
        return userTokenDao;
    }

    @Override // media.ake.showfun.db.AccountDatabase
    public AccountConfigDao getAccountTokenDao() {
        AccountConfigDao accountConfigDao;
        // This getter builds LoginStatusDao_Impl and caches it in the loginStatusDao field,
        // returned as an AccountConfigDao.
        if (this.loginStatusDao != null) {
            return this.loginStatusDao;
        }
        synchronized (this) {
            if (this.loginStatusDao == null) {
                this.loginStatusDao = new LoginStatusDao_Impl(this);
            }
            accountConfigDao = this.loginStatusDao;
        }
        return accountConfigDao;
    }
}
