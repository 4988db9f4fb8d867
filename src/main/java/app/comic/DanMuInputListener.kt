/*
 * Sends danmu popup actions to the fragment: copy goes to the clipboard, seek opens AccountRequest
 * with the given value, report builds a DanMuTextFilter for onDanmakuSent, and dismiss calls
 * onPlayerPause.
 */
package app.comic

import app.api3.AccountRequest
import danmufilter.DanMuTextFilter
import app.danmu.DanMuPopupWindow.Listener

class DanMuInputListener(private val fragment: VideoDetailFragment) : Listener {
    override fun onCopy(content: String) {
        fragment.copyToClipboardOf(content)
    }

    override fun onSeek(content: Long) {
        AccountRequest.open(fragment.requireContext(), content)
    }

    override fun onReport(type: Long?, text: Long?, content: String) {
        // A missing comic detail or episode gives an empty string, so the filter gets "" rather
        // than "null". A null type or text becomes 0L.
        val episodeId = fragment.comicDetail?.id ?: ""
        val id = fragment.episodeOf?.id ?: ""
        fragment.onDanmakuSent(
            DanMuTextFilter(
                episodeId.toString(),
                id.toString(),
                text ?: 0L,
                type ?: 0L,
                content
            )
        )
    }

    override fun onDismiss() {
        fragment.onPlayerPause()
    }
}
