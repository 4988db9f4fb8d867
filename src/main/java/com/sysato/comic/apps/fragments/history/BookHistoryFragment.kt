package com.sysato.comic.apps.fragments.history

import android.os.Bundle
import com.sysato.comic.db.BookHistoryProvider
import com.sysato.comic.apps.fragments.ComicListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The history page's novels tab: the novels read, from the book history provider. */
class BookHistoryFragment : ComicListFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onRetry()
    }

    override fun onRetry() = ListLoaderHelper.load({ BookHistoryProvider.getHistoryBooks() }, loadCallback)

    companion object {
        @JvmStatic
        fun newInstance() = BookHistoryFragment()
    }
}
