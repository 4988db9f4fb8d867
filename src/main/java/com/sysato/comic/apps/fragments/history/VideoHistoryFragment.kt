package com.sysato.comic.apps.fragments.history

import android.os.Bundle
import app.videohistory.HistoryRepository
import com.sysato.comic.apps.fragments.ComicListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The history page's videos tab: the videos watched. */
class VideoHistoryFragment : ComicListFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onRetry()
    }

    override fun onRetry() = ListLoaderHelper.load({ HistoryRepository.getAllHistory() }, loadCallback)

    companion object {
        @JvmStatic
        fun newInstance() = VideoHistoryFragment()
    }
}
