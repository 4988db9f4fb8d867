/*
 * Handles a tap on a recommended circle's title by opening the item's url through UrlRouter,
 * tagged with a tracking source, and then reporting the click and its url under the same tracking
 * key.
 */
package com.sysato.comic.community.recommend.binder

import android.os.Bundle
import android.view.View
import app.comic.base.community.UrlRouter
import app.comic.base.community.model.CicleRecommend
import app.comic.base.track.TrackUtils

class ButtonClickListener(private val holder: CommunityRecommendCicleBinder.ViewHolder, private val item: CicleRecommend): View.OnClickListener {
    override fun onClick(v: View) {
        UrlRouter.open(holder.titleView.context, item.url, TrackUtils.buildSource("community_recommend.cicle.button"))
        val bundle = Bundle()
        bundle.putString("url", item.url)
        TrackUtils.reportClick("community_recommend.cicle.button", bundle)
    }
}
