/*
 * Pay-panel listener bound to one episode. A pay click starts PurchaseFlow.dispatchPurchase with
 * the fragment's context, comic id and event logger, the click event as playback info, and no
 * balance callback. State changes are ignored.
 */
package app.comic

import android.content.Context
import app.episode.pay.EpisodePayPanel
import app.episode.pay.PayClickEvent
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode

class EpisodeSelectListener(
    private val fragment: VideoDetailFragment,
    private val episode: Episode
) : EpisodePayPanel.OnPayActionListener {

    override fun onPayAction(target: PayClickEvent) {
        PurchaseFlow.dispatchPurchase(
            context = fragment.requireContext(),
            comicId = fragment.comicDetail!!.id,
            episode = episode,
            playbackInfo = target,
            writeBalanceCallback = null,
            originalEventLogger = fragment.eventLogger()
        )
    }

    override fun onStateChanged(state: Boolean, event: Int) {}
}
