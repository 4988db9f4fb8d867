package media.ake.base.player.overlay

import android.content.Context

/**
 * The overlay over a video played full screen: the portrait overlay's controls, shown in landscape.
 */
abstract class PlayerOverlayLandscape(context: Context) : PlayerOverlayPortrait(context)
