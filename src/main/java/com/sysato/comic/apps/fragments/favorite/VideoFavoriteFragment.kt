package com.sysato.comic.apps.fragments.favorite

import app.favorite.WatchHistoryRepository
import com.sysato.comic.apps.fragments.LoadedListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The favorites page's videos tab: the videos favorited, newest first. */
class VideoFavoriteFragment : LoadedListFragment({ ListLoaderHelper.loadFavorites(WatchHistoryRepository.observeAll(), it) }) {

    companion object {
        @JvmStatic
        fun newInstance() = VideoFavoriteFragment()
    }
}
