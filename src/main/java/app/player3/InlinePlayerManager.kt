/*
 * Places a PlayerFragment into a caller's container through a FragmentManager and hands back a
 * VideoPlayer proxy for it. The manager used last is kept in a SoftReference shared by playInline,
 * removeStaleFragments and the proxy. playInline first clears out every fragment of that
 * remembered manager, then replaces the container's content and remembers the new manager. The
 * container stays hidden until the player reports its first frame. Each proxy call looks the
 * player up again when it is made, reaching whatever fragment is last in the remembered manager,
 * and falls back to a default when there is none.
 */
package app.player3

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentManager
import app.player.model.DanMuRenderItem
import com.google.android.exoplayer2.ui.PlayerControlView
import com.sysato.comic.models.ComicDetailEpisodesResult
import danmufilter.DanMuTextFilter
import java.lang.ref.SoftReference
import lib.log.core.Logger
import media.ake.base.player.danmu.DanMuItem

object InlinePlayerManager {
    /**
     * Cleared when removeStaleFragments is given the same manager, and reclaimable by the garbage
     * collector under memory pressure; in both cases get() returns null and every proxy call does
     * nothing or returns its default.
     */
    private var managerRef: SoftReference<FragmentManager>? = null

    /**
     * Removes every fragment of the manager, not only players, with one transaction per fragment.
     * A null manager, or one whose state is already saved, is left alone, since a plain commit
     * after the state is saved throws IllegalStateException.
     */
    fun removeStaleFragments(manager: FragmentManager?) {
        if (manager == null) {
            return
        }
        val stateSaved = manager.isStateSaved
        if (stateSaved) {
            return
        }
        val find = managerRef?.get()
        // Compared by identity; clear() empties the reference but keeps the holder, so proxies
        // handed out for this manager go silent.
        if (find === manager) {
            managerRef?.clear()
        }
        val fragments = manager.fragments
        for (fragment in fragments) {
            try {
                (fragment.view?.parent as? View)?.alpha = 0f
                manager.beginTransaction().remove(fragment).commit()
            } catch (e: Exception) {
                Logger.tag("InlinePlayerManager").log("when removed ,May Cause RunTime Exception")
            }

        }
    }

    /**
     * Returns a proxy only when a new fragment was committed; it returns null when the container
     * already holds an added player, when the manager is null or state-saved, when the container
     * is null, or when building or committing the fragment throws.
     */
    fun playInline(
        manager: FragmentManager?,
        container: ViewGroup?,
        controlView: PlayerControlView?,
        episodeId: String?,
        episode: ComicDetailEpisodesResult.Episode?,
        callback: PlayerFragment.PlayerCallback?
    ): VideoPlayer? {
        // A removal that removeStaleFragments committed waits for the next loop; it runs first,
        // so a player on its way out (a free episode's page removes it just before it plays
        // again) is not taken for the live one and left to be removed.
        manager?.executePendingTransactions()
        val fragment = manager?.findFragmentById(container?.id ?: View.NO_ID)
        if (fragment != null && fragment.isAdded) {
            // The cast assumes any added fragment in the container is a PlayerFragment; reuse only
            // swaps in the new controller view, and the caller gets null rather than a proxy.
            val playerFragment = fragment as PlayerFragment
            playerFragment.setControllerView(controlView)
            return null
        }
        // Runs on the previously remembered manager, which may be this same manager; its removals
        // are only committed, so they have not yet run when the lookup below is made.
        removeStaleFragments(managerRef?.get())
        if (manager != null && !manager.isStateSaved && container != null) {
            val resId = container.id
            if (resId != View.NO_ID) {
                val find = manager.findFragmentById(container.id)
                if (find != null && find.isAdded) {
                    return null
                }
            }
            if (container.id == View.NO_ID) {

                // replace needs a real container id, so a container without one is given a fresh
                // id.
                container.id = ViewCompat.generateViewId()
            }
            try {
                // Remembered before the fragment is built, so if building or committing throws,
                // the reference still points at this manager.
                managerRef = SoftReference(manager)
                val newFragment = PlayerFragment.newInstance(
                    episodeId,
                    episode,
                    controlView,
                    object : PlayerFragment.PlayerCallback {
                        override fun onReady() {
                            callback?.onReady()
                        }

                        override fun onPlayerStateChanged2(
                            playWhenReady: Boolean,
                            playbackState: Int,
                            position: Long
                        ) {
                            callback?.onPlayerStateChanged2(playWhenReady, playbackState, position)
                        }

                        override fun onSeekStarted2() {
                            callback?.onSeekStarted2()
                        }

                        override fun onPauseRequested() {
                            callback?.onPauseRequested()
                        }

                        override fun onFirstFrame(position: Long) {
                           // Undoes the hiding done just before the commit.
                           container.alpha = 1f
                            callback?.onFirstFrame(position)
                        }

                        override fun onError(errorCode: Int, onRetry: () -> Unit) {
                            callback?.onError(errorCode, onRetry)
                        }

                        override fun onIsPlayingChanged(isPlaying: Boolean) {
                            callback?.onIsPlayingChanged(isPlaying)
                        }

                    })
                // the container stays hidden until the first frame is rendered
                container.alpha = 0f
                // commit is asynchronous, so until it runs the proxy's lookups find an earlier
                // last fragment or none.
                manager.beginTransaction().replace(container.id, newFragment).commit()
                // forwards every call to the last fragment of the remembered manager
                return object : VideoPlayer {
                    override fun setResizeMode(resizeMode: Int) {
                        try {
                            // last() throws NoSuchElementException on an empty list, which the
                            // catch turns into a no-op; a last fragment that is not a VideoPlayer
                            // is skipped by the safe cast.
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.setResizeMode(resizeMode)
                        } catch (e: Exception) {
                        }
                    }

                    override fun getCurrentPosition(): Long {
                        return try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            // Reports 0 when no player is found or the lookup throws; getDuration
                            // falls back the same way.
                            find?.getCurrentPosition() ?: 0L
                        } catch (e: Exception) {
                            0L
                        }
                    }

                    override fun getDuration(): Long {
                        return try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.getDuration() ?: 0L
                        } catch (e: Exception) {
                            0L
                        }

                    }

                    override fun seekTo(position: Long) {
                        try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.seekTo(position)
                        } catch (e: Exception) {
                        }
                    }

                    override fun isPlaying(): Boolean {
                        return try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.isPlaying() ?: false
                        } catch (e: Exception) {
                            false
                        }
                    }

                    override fun pause() {
                        try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.pause()
                        } catch (e: Exception) {
                        }
                    }

                    override fun handleTouch(e: MotionEvent): Boolean {
                        return try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.handleTouch(e) ?: false
                        } catch (e: Exception) {
                            false
                        }
                    }

                    override fun hide() {
                        try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.hide()
                        } catch (e: Exception) {
                        }
                    }

                    override fun setVolumeMuted(muted: Boolean) {
                        try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.setVolumeMuted(muted)
                        } catch (e: Exception) {
                        }
                    }

                    override fun sendDanmu(entity: DanMuTextFilter): Boolean {
                        return try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            // false here covers no reachable player as well as a refusal by the
                            // player itself.
                            find?.sendDanmu(entity) ?: false
                        } catch (e: Exception) {
                            false
                        }
                    }

                    override fun getSelectedDanmu(): DanMuRenderItem? {
                        return try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            // null can mean no selection or no reachable player; the two are not
                            // told apart.
                            find?.getSelectedDanmu()
                        } catch (e: Exception) {
                            null
                        }
                    }

                    override fun addDanmu(danMu: DanMuItem) {
                        try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.addDanmu(danMu)
                        } catch (e: Exception) {
                        }
                    }

                    override fun setDanmakuEnabled(enabled: Boolean) {
                        try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.setDanmakuEnabled(enabled)
                        } catch (e: Exception) {
                        }
                    }

                    override fun setMuted(mute: Boolean) {
                        try {
                            val find = managerRef?.get()?.fragments?.last() as? VideoPlayer
                            find?.setMuted(mute)
                        } catch (e: Exception) {
                        }
                    }

                }
            } catch (e: Exception) {
                // The exception is logged without its details and the caller receives null.
                Logger.tag("InlinePlayerManager").log("when replace ,May Cause RunTime Exception")
                return null
            }
        }
        // Reached for a null manager, a null container or a manager whose state is already saved.
        return null
    }


}
