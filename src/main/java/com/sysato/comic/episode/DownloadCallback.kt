/*
 * Handles the result of an ad web view by unlocking the given episode through the API helper. It
 * passes the fragment's context, comic id and unlock listener; cancelling does nothing.
 */
package com.sysato.comic.episode

import com.sysato.comic.models.ComicDetailEpisodesResult
import order.AdWebViewClient
import order.OrderInfo
import app.result.ApiResponse as ApiResult2
class DownloadCallback(
    private val fragment: VideoEpisodeFragment,
    private val episode: ComicDetailEpisodesResult.ComicEpisode
) : AdWebViewClient.Callback {
    override fun onResult(info: OrderInfo?) {
        // Needs an attached fragment with videoInfo set, since requireContext and !! throw
        // otherwise.
        ApiResult2.unlockEpisode(
            fragment.requireContext(),
            fragment.videoInfo!!.id(),
            episode,
            info,
            null,
            fragment.adUnlockListener
        )
    }

    override fun onCancel() {
    }
}
