/*
 * Room database holding the order ids of reported purchases, opened once per process and usable
 * from the main thread. exists, insert and deleteBefore each go straight to one ProductIdDao call.
 */
package com.sysato.comic.db.Purchase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.context.AppContext;
import data.product.ProductIdDao;
import data.product.ProductIdEntry;

/**
 * Order ids of the Play purchases already reported, with the time (seconds) they were stored,
 * kept in the product_id table of "purchase.db".
 */
public abstract class PurchaseDao extends RoomDatabase {
    private static PurchaseDao instance;

    public abstract ProductIdDao productIdDao();

    public static synchronized PurchaseDao getInstance() {
        if (instance == null) {
            // Room builds the PurchaseDao_Impl subclass here; main-thread queries are allowed, so
            // these calls block whichever thread makes them.
            instance = Room.databaseBuilder(AppContext.getApplication(), PurchaseDao.class, "purchase.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public boolean exists(String orderId) {
        return productIdDao().findById(orderId) != null;
    }

    public void insert(String orderId) {
        ProductIdEntry entry = new ProductIdEntry();
        entry.id = orderId;
        // Stored in seconds, so a time given to deleteBefore must be in seconds as well to compare
        // with it.
        entry.timestamp = System.currentTimeMillis() / 1000;
        productIdDao().insert(entry);
    }

    public void deleteBefore(long time) {
        productIdDao().deleteOlderThan(time);
    }
}
