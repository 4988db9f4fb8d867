/*
 * Keeps one comic's detail, episode result, chapter pages and id in a process-wide singleton until
 * clear() resets all four. The setters store values as given and the getters return them
 * unchanged. The two counts are worked out from the stored page list. firstEpisodeList instead
 * asks BottomSpaceData using the stored comic id, so setComicId must be called before it.
 */
package app.comic.episodecache

import app.reader.BottomSpaceData
import app.reader.ChapterPage
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.sysato.comic.models.ComicDetailResult

object EpisodeCache {
    private var episodes: List<ChapterPage>? = null
    private var comicDetail: ComicDetailResult.ComicDetail? = null

    private var episodesResult: ComicDetailEpisodesResult.Episode? = null
    private var comicId: String = ""

    fun getEpisodes(): List<ChapterPage>? {
        return episodes
    }

    /**
     * Returns -1 when no page list is set, so callers can tell "nothing loaded" apart from an
     * empty list, which gives 0.
     */
    val episodeCount: Int
        get() = if (episodes != null) episodes!!.size else -1

    val pageCount: Int
        get() {
            var count = 0
            for (episode in episodes.orEmpty()) {
                // A null page list counts as 0 through orEmpty, but each chapter's paragraph list
                // must be non-null or the !! throws; chapters with 3 and 5 paragraphs give 8.
                count += episode.chapterPageParagraphs!!.size
            }
            return count
        }

    fun getComicDetail(): ComicDetailResult.ComicDetail? {
        return comicDetail
    }

    fun getEpisodesResult(): ComicDetailEpisodesResult.Episode? {
        return episodesResult
    }

    val firstEpisodeList: List<*>?
        get() {
            val episodes = BottomSpaceData.getChapterPages(comicId, true)
            // Gives null when BottomSpaceData has no pages for the id, otherwise only the first
            // chapter's paragraphs.
            return if (episodes.isEmpty()) null else episodes[0].chapterPageParagraphs
        }

    fun clear() {
        comicDetail = null
        episodesResult = null
        episodes = null
        comicId = ""
    }

    fun setEpisodes(episodes: List<ChapterPage>?) {
        this.episodes = episodes
    }

    fun setComicId(comicId: String) {
        this.comicId = comicId
    }

    fun setComicDetail(comicDetail: ComicDetailResult.ComicDetail?) {
        EpisodeCache.comicDetail = comicDetail
    }

    fun setEpisodesResult(episodesResult: ComicDetailEpisodesResult.Episode?) {
        EpisodeCache.episodesResult = episodesResult
    }
}
