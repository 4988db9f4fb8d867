package com.sysato.comic.apps.fragments.favorite

import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.apps.fragments.LoadedListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The favorites page's comics tab: the comics favorited, newest first. */
class ComicFavoriteFragment : LoadedListFragment({ ListLoaderHelper.loadFavorites(FavoriteComicRepository.observeMappedComics(), it) }) {

    companion object {
        @JvmStatic
        fun newInstance() = ComicFavoriteFragment()
    }
}
