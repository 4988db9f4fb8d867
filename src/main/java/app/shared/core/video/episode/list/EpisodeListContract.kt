package app.shared.core.video.episode.list

import app.shared.core.video.player.PlaybackController
import media.ake.showfun.model.VideoEpisode

/** The episode list sheet as the video's pages drive it. */
interface EpisodeListContract {
    fun setPlayOperation(playOperation: PlaybackController?)

    fun updatePlayState(videoEpisode: VideoEpisode?, isPlaying: Boolean)

    fun setCurrentEpisode(videoEpisode: VideoEpisode?)
}

/** An episode's page started or stopped playing. */
interface EpisodeSelectListener {
    fun onEpisodeSelected(episode: VideoEpisode?, isLocalData: Boolean)
}
