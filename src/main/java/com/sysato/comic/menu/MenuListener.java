package com.sysato.comic.menu;

import java.util.ArrayList;

/**
 * Loads the entries that take a menu placeholder's place, and hands them to the menu.
 */
public interface MenuListener {

    interface MenuDataListener {
        void onMenuLoaded(ArrayList<Menu2.MenuItem2> info);

        void onMenuUpdated(ArrayList<Menu2.MenuItem2> info);
    }

    void setMenuListener(MenuDataListener listener);
}
