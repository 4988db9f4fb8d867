/*
 * Loads playback info for an episode and publishes it to the player screen. loadEpisode fetches
 * through PlayInfoFetcher, copies the result into the comic model's VideoInfo and posts it with
 * the start position on episodeData, while progressData gets 0 when a load starts and 2 when it
 * fails. saveProgress writes the watch position to history off the main thread.
 */
package app.player3

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResponse as ApiResult2
import app.videohistory.HistoryRepository
import com.sysato.comic.models.ComicDetailEpisodesResult
import kotlinx.coroutines.launch
import media.ake.base.player.model.PlayerInfo
import media.service.PlayInfoService

class PlayerViewModel : ViewModel() {

    /**
     * Allows only one load at a time; a call made while loading is dropped, not queued, even for
     * another episode.
     */
    private var loading = false
    private val fetcher: PlayInfoFetcher
    private val episodeLiveData = MutableLiveData<Triple<Int, ComicDetailEpisodesResult.VideoInfo, Long>>()
    val episodeData: LiveData<Triple<Int, ComicDetailEpisodesResult.VideoInfo, Long>> = episodeLiveData
    private val progressLiveData = MutableLiveData<Int>()
    val progressData: LiveData<Int> = progressLiveData

    init {
        fetcher = PlayInfoFetcher(PlayInfoService.create())
    }

    /**
     * Backups are converted the same way, so nested backup lists are copied too.
     */
    private fun toEpisodeResult(playerInfo: PlayerInfo): ComicDetailEpisodesResult.VideoInfo {
        val videoInfo = ComicDetailEpisodesResult.VideoInfo()

        videoInfo.playUrl = playerInfo.playUrl
        videoInfo.aspectRatio = playerInfo.aspectRatio
        videoInfo.firstFrameUrl = playerInfo.firstFrameUrl
        videoInfo.subtitleUrl = playerInfo.subtitleUrl
        videoInfo.videoType = playerInfo.type
        videoInfo.supportFullScreen = playerInfo.isSupportFullScreen
        val backups = playerInfo.backupList
        if (backups != null) {
            // null entries are skipped
            videoInfo.backupList =
                backups.filterNotNull().mapTo(ArrayList()) { toEpisodeResult(it) }
        }
        return videoInfo
    }

    fun loadEpisode(
        episode: ComicDetailEpisodesResult.Episode?,
        episodeId: String?,
        progress: Long
    ) {
        // A null or empty id does nothing, and progressData is not reset.
        if (episodeId != null && !episodeId.isEmpty()) {
            if (loading) {
                return
            }
            progressLiveData.value = 0
            loading = true
            viewModelScope.launch {
                // viewModelScope runs on the main thread, so LiveData values can be set directly
                // here.
                when (val result = fetcher.getPlayInfo(episodeId)) {
                    is ApiResult2.Success -> {
                        val toEpisodeResult = toEpisodeResult(result.data)
                        // The caller's episode is updated in place as well as published.
                        episode?.videoInfo = toEpisodeResult
                        episodeLiveData.value = Triple(1, toEpisodeResult, progress)
                    }
                    is ApiResult2.Failure -> {
                        progressLiveData.value = 2
                    }
                }
                loading = false
            }
        }
    }

    fun saveProgress(seasonId: String?, episodeId: String?, position: Long) {
        if (seasonId != null && episodeId != null) {
            AsyncTask.execute {
                // Ids must be numeric, since toInt throws otherwise inside the task; the position
                // is narrowed to Int, so values above Int.MAX_VALUE wrap.
                HistoryRepository.updateProgress(seasonId.toInt(), episodeId.toInt(), position.toInt())
            }
        }
    }

}
