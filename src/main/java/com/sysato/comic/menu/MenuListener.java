package com.sysato.comic.menu;

import java.util.ArrayList;

/**
 * Both callbacks pass a raw ArrayList, so element types go unchecked at compile time and receivers
 * must cast.
 */
public interface MenuListener {

    interface MenuDataListener {
        void onMenuLoaded(ArrayList info);

        void onMenuUpdated(ArrayList info);
    }

    void setMenuListener(MenuDataListener listener);
}
