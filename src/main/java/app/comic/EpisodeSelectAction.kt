/*
 * Function object for episodes whose handler does nothing with the episode it receives.
 */
package app.comic

import com.sysato.comic.models.ComicDetailEpisodesResult.Episode

object EpisodeSelectAction : (Episode) -> Unit {
    override fun invoke(episode: Episode) = handleEpisode(episode)

    fun handleEpisode(episode: Episode) {}
}
