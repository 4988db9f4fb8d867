/*
 * Handles a click on a view tagged with More: opens its moreActionUrl under the spm
 * "home_recommend.more.0", then reports a click with that spm and its track_data.
 */
package com.sysato.comic.home.homerecommend

import android.os.Bundle
import android.view.View
import com.sysato.comic.home.homerecommend.model.More
import app.home.MangaNavigator
import app.comic.util2.SpmReporter

internal object MoreItemClick4 : (View) -> Unit {
    private fun onMoreClick(view: View) {
        // A null or non-More tag throws here, before any navigation.
        val more = view.tag as More

        MangaNavigator.openUrlWithSpmid(
            view.context,
            more.moreActionUrl,
            SpmReporter.buildMainSpm("home_recommend.more.0")
        )
        val bundle = Bundle()
        bundle.putString("track_data", more.trackData)
        SpmReporter.reportClick("home_recommend.more.0", bundle)
    }

    override fun invoke(view: View) {
        onMoreClick(view)
    }
}
