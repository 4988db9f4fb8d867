package com.sysato.comic.apps.fragments.favorite

import android.os.Bundle
import app.favorite.WatchHistoryRepository
import com.sysato.comic.apps.FavoriteActivity2
import com.sysato.comic.apps.fragments.ComicListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The favorites page's videos tab: the videos favorited, newest first. */
class VideoFavoriteFragment : ComicListFragment() {

    fun onItemBound(callback: FavoriteActivity2.ListLoadCallback?) = setListener(callback)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onRetry()
    }

    override fun onRetry() = ListLoaderHelper.loadFavorites(WatchHistoryRepository.observeAll(), loadCallback)

    companion object {
        @JvmStatic
        fun newInstance() = VideoFavoriteFragment()
    }
}
