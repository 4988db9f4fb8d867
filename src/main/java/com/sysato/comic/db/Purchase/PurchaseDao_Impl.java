/*
 * Supplies what Room needs to open purchase.db: the product_id table's schema, the identity hash
 * that ties the file to it, the invalidation tracker and a lazily made ProductIdDaoImpl. Room
 * calls createOpenHelper when the database is built; on a new file the helper creates the tables
 * and records the hash in room_master_table.
 */
package com.sysato.comic.db.Purchase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import data.product.ProductIdDao;
import data.product.ProductIdDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of PurchaseDao: the product_id table, schema version 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseDao_Impl extends PurchaseDao {
    // volatile together with the synchronized getter makes every caller share a single
    // ProductIdDaoImpl.
    private volatile ProductIdDao productIdDao;

    @Override
    public synchronized ProductIdDao productIdDao() {
        if (productIdDao == null) {
            productIdDao = new ProductIdDaoImpl(this);
        }
        return productIdDao;
    }

    @Override
    public void clearAllTables() {
        // Empties the table but keeps it and its schema.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `product_id`");
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are mapped; product_id is the one table tracked for changes.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "product_id");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // id is the primary key, so one order id has at most one row; time_stamp holds the
                // seconds set by PurchaseDao.insert.
                db.execSQL("CREATE TABLE IF NOT EXISTS `product_id` (`id` TEXT NOT NULL, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here must equal the strings passed to RoomOpenHelper below, or
                // opening an existing file fails Room's identity check.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'product_id_1')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `product_id`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeps the open database for RoomDatabase and starts change tracking on it;
                // without this step the tracker has no connection to use.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "product_id_1", "product_id_1");
        // The file name comes from the configuration, which PurchaseDao sets to purchase.db.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build());
    }

    @Override
    public List getAutoMigrations(Map autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<?>>();
    }

    @Override
    protected Map getRequiredTypeConverters() {
        HashMap<Class<?>, List> map = new HashMap<>();
        // Declares the converters ProductIdDaoImpl reports it needs, so Room can supply them.
        map.put(ProductIdDao.class, ProductIdDaoImpl.requiredConverters());
        return map;
    }
}
