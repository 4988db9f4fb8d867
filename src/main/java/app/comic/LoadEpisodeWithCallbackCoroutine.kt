/*
 * Same history lookup as LoadEpisodeCoroutine, but the episode comes from the fragment's
 * catalog-click callback, called with episodeArg. The result goes into the shared Ref for the
 * caller, and when a comic detail and video info exist, the video's duration field gets the saved
 * position.
 */
package app.comic

import app.videohistory.HistoryRepository
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class LoadEpisodeWithCallbackCoroutine(
    private val episode: Ref.ObjectRef<Episode?>,
    private val fragment: VideoDetailFragment,
    private val episodeArg: Episode
) {
    suspend fun load(scope: CoroutineScope) {
        // With no catalog listener set, the Ref holds null and nothing else runs.
        episode.element = fragment.onCatalogClickListener?.invoke(episodeArg)
        val episodeObj = episode.element
        val videoInfo = episodeObj?.videoInfo
        if (fragment.comicDetail != null && videoInfo != null) {
            videoInfo.duration =
                HistoryRepository.findHistory(fragment.comicDetail?.id ?: 0)?.takeIf {
                    // Example: history videoEpisodeId 4 matches index 5. Otherwise, or with no
                    // history, the duration becomes 0L.
                    it.videoEpisodeId + 1 == episode.element?.index
                }?.urlPosition ?: 0L
        }
    }
}
