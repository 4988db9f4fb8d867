package com.sysato.comic.apps.fragments.favorite

import android.os.Bundle
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.apps.FavoriteActivity2
import com.sysato.comic.apps.fragments.ComicListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The favorites page's comics tab: the comics favorited, newest first. */
class ComicFavoriteFragment : ComicListFragment() {

    fun onItemBound(callback: FavoriteActivity2.ListLoadCallback?) = setListener(callback)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onRetry()
    }

    override fun onRetry() = ListLoaderHelper.loadFavorites(FavoriteComicRepository.observeMappedComics(), loadCallback)

    companion object {
        @JvmStatic
        fun newInstance() = ComicFavoriteFragment()
    }
}
