/*
 * Manages player fragments that are placed in a container by its id. attach replaces whatever
 * fragment the container holds, setPaused hides or shows it, and release removes every player
 * fragment. Each call returns without acting when the manager is null or its state is saved.
 */
package app.common.core.video.player

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.shared.core.video.player.PlaybackController
import com.google.android.exoplayer2.ui.PlayerControlView
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.video.player.PlayerFragment

/**
 * Puts an episode's player (its surface and danmus) into the page's container, pauses it while
 * the page is off screen, and takes it away with the page.
 */
object PlayerManager {
    fun attach(
        fragmentManager: FragmentManager?,
        container: ViewGroup?,
        seekBar: PlayerControlView?,
        videoId: String?,
        episode: VideoEpisode?,
        listener: PlayerFragment.PlayerListener
    ): PlaybackController? {
        // Returns null when anything is missing or the state is saved, so callers must cope with
        // having no controller.
        if (fragmentManager == null || container == null || fragmentManager.isStateSaved) return null
        val player = PlayerFragment.newInstance(videoId, episode, seekBar, listener)
        // commitNow makes the fragment present before the method returns, so setPaused can find it
        // by the container id right away.
        fragmentManager.beginTransaction().replace(container.id, player).commitNow()
        return player
    }

    fun setPaused(paused: Boolean, fragmentManager: FragmentManager?, container: ViewGroup?) {
        if (fragmentManager == null || container == null || fragmentManager.isStateSaved) return
        val player = fragmentManager.findFragmentById(container.id) as? PlayerFragment ?: return
        // Skips the transaction when the hidden state already matches the request.
        if (paused != player.isHidden) {
            fragmentManager.beginTransaction().apply { if (paused) hide(player) else show(player) }.commitNow()
        }
    }

    fun release(fragmentManager: FragmentManager?) {
        if (fragmentManager == null || fragmentManager.isStateSaved) return
        val players = fragmentManager.fragments.filterIsInstance<PlayerFragment>()
        if (players.isNotEmpty()) {
            // Only reached while the state is not saved, yet the commit still allows state loss.
            fragmentManager.beginTransaction().apply { players.forEach { remove(it) } }.commitNowAllowingStateLoss()
        }
    }
}
