package app.shared.core.video.action

import app.common.core.video.overlay.OverlayController

/** The episode list sheet over a video's pages. */
interface EpisodeDialogAction : OverlayController {
    fun dismiss()

    override fun hide() = dismiss()
}
