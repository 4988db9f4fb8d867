/*
 * Suspending helper that loads the episode the fragment holds in episodeOf at call time.
 */
package app.comic

class FetchCurrentEpisodeCoroutine(private val fragment: VideoDetailFragment) {
    suspend fun fetch() = fragment
        .loadEpisodeSuspend(fragment.episodeOf)
}
