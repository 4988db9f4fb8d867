/*
 * Called when playback of an episode starts or stops; the episode may be null.
 */
package app.common.core.video.unlock.listener

import media.ake.showfun.model.VideoEpisode

interface PlayStateListener {
    fun onPlayStateChanged(episode: VideoEpisode?, isPlaying: Boolean)
}
