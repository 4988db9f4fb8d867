/*
 * Gives the base tab a loader reading the watched videos from the history repository; the base
 * runs it once the list exists and on each retry.
 */
package com.sysato.comic.apps.fragments.history

import app.videohistory.HistoryRepository
import com.sysato.comic.apps.fragments.LoadedListFragment
import com.sysato.comic.logics.cursor.ListLoaderHelper

/** The history page's videos tab: the videos watched. */
class VideoHistoryFragment : LoadedListFragment({ ListLoaderHelper.load({ HistoryRepository.getAllHistory() }, it) }) {

    companion object {
        @JvmStatic
        fun newInstance() = VideoHistoryFragment()
    }
}
