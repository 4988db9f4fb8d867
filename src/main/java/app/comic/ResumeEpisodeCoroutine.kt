/*
 * Suspending wrapper that awaits the fragment's awaitOverlayInitOf and returns its result.
 */
package app.comic

class ResumeEpisodeCoroutine(private val fragment: VideoDetailFragment) {
    suspend fun resume() = fragment.awaitOverlayInitOf()
}
