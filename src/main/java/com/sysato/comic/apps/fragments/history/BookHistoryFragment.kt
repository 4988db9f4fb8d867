package com.sysato.comic.apps.fragments.history

import com.sysato.comic.db.BookHistoryProvider
import com.sysato.comic.apps.fragments.LoadedListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The history page's novels tab: the novels read, from the book history provider. */
class BookHistoryFragment : LoadedListFragment({ ListLoaderHelper.load({ BookHistoryProvider.getHistoryBooks() }, it) }) {

    companion object {
        @JvmStatic
        fun newInstance() = BookHistoryFragment()
    }
}
