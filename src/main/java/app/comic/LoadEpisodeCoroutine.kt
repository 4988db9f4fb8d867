/*
 * Gets an episode from the fragment's fallback provider and stores it in the shared Ref, so the
 * caller can read it after the coroutine. When a comic detail and video info exist, it writes the
 * saved history position into the video's duration field.
 */
package app.comic

import app.videohistory.HistoryRepository
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class LoadEpisodeCoroutine(
    private val episode: Ref.ObjectRef<Episode?>,
    private val fragment: VideoDetailFragment
) {
    suspend fun load(scope: CoroutineScope) {
        // A null provider stores null, and the history step is skipped.
        episode.element = fragment.getOnFallbackEpisode?.invoke()
        val episodeObj = episode.element
        val videoInfo = episodeObj?.videoInfo
        if (fragment.comicDetail != null && videoInfo != null) {
            videoInfo.duration =
                HistoryRepository.findHistory(fragment.comicDetail?.id ?: 0)?.takeIf {
                    // Example: history videoEpisodeId 2 matches episode index 3. No history or a
                    // mismatch gives 0L.
                    it.videoEpisodeId + 1 == episodeObj?.index
                }?.urlPosition ?: 0L
        }
    }
}
