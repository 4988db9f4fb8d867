package app.common.core.video.overlay

/** A panel over an episode's page: a tap on the video closes it first. */
interface OverlayController {
    fun isShowing(): Boolean

    fun hide()
}
