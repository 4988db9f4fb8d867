/*
 * Callback interface with one method asking its implementer to refresh.
 */
package com.sysato.comic.apps;

public interface RefreshListener {
    void onRefresh();
}
