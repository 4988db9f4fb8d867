/*
 * Gives one shared Room database, stored in the file pagetrack.db, from which callers obtain a DAO
 * for page records and a DAO for page sessions.
 */
package com.sysato.comic.page.data;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import android.content.Context;

import database.PageDao;
import database.SessionDao;

public abstract class PageTackDatabase extends RoomDatabase {


    public abstract PageDao pageRecordDao();
    public abstract SessionDao pageSessionDao();

    private static PageTackDatabase instance;

    /**
     * Synchronized so that racing first calls build only one instance. Later calls return that
     * instance and ignore their context argument.
     */
    public static synchronized PageTackDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context,
                    PageTackDatabase.class, "pagetrack.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
