package com.sysato.comic.apps.fragments.history

import android.os.Bundle
import com.sysato.comic.db.ComicHistoryProvider
import com.sysato.comic.apps.fragments.ComicListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The history page's comics tab: the comics read, from the comic history provider. */
class ComicHistoryFragment : ComicListFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onRetry()
    }

    override fun onRetry() = ListLoaderHelper.load({ ComicHistoryProvider.getComicHistory() }, loadCallback)

    companion object {
        @JvmStatic
        fun newInstance() = ComicHistoryFragment()
    }
}
