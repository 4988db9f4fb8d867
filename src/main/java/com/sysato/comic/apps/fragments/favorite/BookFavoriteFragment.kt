package com.sysato.comic.apps.fragments.favorite

import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.apps.fragments.LoadedListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The favorites page's novels tab: the novels favorited, newest first. */
class BookFavoriteFragment : LoadedListFragment({ ListLoaderHelper.loadFavorites(FavoriteBookRepository2.observeAll(), it) }) {

    companion object {
        @JvmStatic
        fun newInstance() = BookFavoriteFragment()
    }
}
