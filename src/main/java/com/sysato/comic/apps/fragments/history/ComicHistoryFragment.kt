package com.sysato.comic.apps.fragments.history

import com.sysato.comic.db.ComicHistoryProvider
import com.sysato.comic.apps.fragments.LoadedListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The history page's comics tab: the comics read, from the comic history provider. */
class ComicHistoryFragment : LoadedListFragment({ ListLoaderHelper.load({ ComicHistoryProvider.getComicHistory() }, it) }) {

    companion object {
        @JvmStatic
        fun newInstance() = ComicHistoryFragment()
    }
}
