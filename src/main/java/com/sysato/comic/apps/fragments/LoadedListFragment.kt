package com.sysato.comic.apps.fragments

import android.os.Bundle
import com.sysato.comic.apps.FavoriteActivity2
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** A tab of the older favorites and history pages: loads its rows with [load] once its list is made, and again on retry. */
abstract class LoadedListFragment(private val load: (ListLoaderHelper.ResultCallback) -> Unit) : ComicListFragment() {

    fun onItemBound(callback: FavoriteActivity2.ListLoadCallback?) = setListener(callback)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onRetry()
    }

    override fun onRetry() = load(loadCallback)
}
