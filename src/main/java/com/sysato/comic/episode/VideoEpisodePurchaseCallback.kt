/*
 * Reacts to the outcomes of the episode purchase flow for a VideoEpisodeFragment. A successful buy
 * reapplies the current episode, and a failure is routed by error code to a dialog, a login prompt
 * or a toast. VIP reads open a web service, and a watched ad stores pending ids on the host
 * activity and shows an interstitial if one is ready. Each method needs an attached fragment,
 * because requireContext throws otherwise.
 */
package com.sysato.comic.episode

import ad.Analytics
import android.os.Bundle
import com.android.billingclient.api.f0_2
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.apps.PlayListActivity
import com.sysato.comic.models.ComicDetailEpisodesResult
import login.LoginGuide
import order.OrderInfo
import payment.PurchaseCallback
import purchase.BuyError
import purchase.BuyResult

class VideoEpisodePurchaseCallback(private val fragment: VideoEpisodeFragment) : PurchaseCallback {
    override fun onBuySuccess(result: BuyResult?) {
        fragment.applyEpisode(fragment.currentEpisode)
    }

    override fun onBuyFailed(failed: BuyError) {
        // Codes -3002 and -3001 open differently tagged dialogs with the episode details; -1001
        // toasts and then shows the login guide; any other code only toasts.
        when (failed.code) {
            -3002 -> {
                val bundle = Bundle().apply {
                    putInt("episode_id", failed.episodeId)
                    putInt("episode_index", failed.episodeIndex)
                    putString("dialog_message", failed.message)
                }
                fragment.showDialogWithBundle("buy_episode_by_discount_error", bundle)
            }
            -3001 -> {
                // The capacity of 2 matches the two entries put below.
                val bundle = Bundle(2).apply {
                    putString("return_message", failed.message)
                    putInt("episode_id", failed.episodeId)
                }
                fragment.showDialogWithBundle("buy_episode_fail_dialog_tag", bundle)
            }
            -1001 -> {
                ToastUtils.e(failed.message)
                LoginGuide.show(fragment.requireContext())
            }
            else -> ToastUtils.e(failed.message)
        }
    }

    override fun onReadVip(index: Int, info: OrderInfo?) {
        fragment.openWebService(index, "source_read_vip_free_item", info?.source)
    }

    override fun onAdWatched(episode: ComicDetailEpisodesResult.ComicEpisode?, bundle: Bundle?) {
        // This cast requires the host to be a PlayListActivity; any other host throws
        // ClassCastException.
        val activity = fragment.requireContext() as PlayListActivity
        val comicId = fragment.videoInfo?.id() ?: -1
        val episodeId = fragment.currentEpisode?.id ?: -1
        // With the -1 defaults, a null videoInfo or currentEpisode skips everything, including
        // storing the pending ids.
        if (comicId != -1 && episodeId != -1) {
            activity.pendingComicId = comicId
            activity.pendingEpisodeId = episodeId
            // The pending ids stay stored even when no ad is ready; the interstitial is shown and
            // logged only when isAdReady returns true.
            if (activity.interstitialView?.isAdReady() == true) {
                activity.interstitialView?.showIfReady()
                Analytics.logEvent(activity, "ad_click", activity.interstitialView?.getAdVendor() ?: "")
                Analytics.logAdImpression(activity, "interstitial", activity.interstitialView?.getAdVendor() ?: "")
                f0_2.c(15, 0, null, 8)
            }
        }
    }

    /**
     * Ignores its arguments and shows dialog type 1016; the host must be a BaseActivity or the
     * cast throws.
     */
    override fun onPayDialog(info: OrderInfo?, episode: ComicDetailEpisodesResult.ComicEpisode?, bundle: Bundle?) {
        (fragment.requireContext() as BaseActivity).showDialogByType(1016)
    }
}
