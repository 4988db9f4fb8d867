/*
 * Holds the episode screen's like request and its current-episode and next-episode results, each
 * in an s_2 field that is also exposed under a second name. likeEpisode runs the like call on
 * viewModelScope and passes likeResult a pair: 0 with an empty string on success, or 1 with the
 * exception message on failure.
 */
package com.sysato.comic.episode

import app.network3.HttpClientManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.s_2
import androidx.lifecycle.viewModelScope
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.bravovio.request.safeApiCall
import kotlinx.coroutines.launch
import app.result.ApiResponse as UploadResult
import ni.VideoService

class VideoEpisodeViewModel : ViewModel() {
    private val repository: VideoEpisodeRepository =
        VideoEpisodeRepository(HttpClientManager.getInstance().createService(VideoService::class.java))

    val likeResult = s_2<Pair<Int, String?>>()

    init {
        // The instance is created but never stored.
        s_2<Any>()
    }

    val likeResultLiveData: s_2<Pair<Int, String?>> = likeResult
    /**
     * Stops overlapping like requests: a call made while one is running returns at once, and the
     * flag is cleared at the end of the launched block.
     */
    private var isLiking = false

    fun likeEpisode(episodeId: String?) {
        // Null or empty ids return before the guard is set.
        if (episodeId.isNullOrEmpty()) return
        if (isLiking) return
        isLiking = true
        viewModelScope.launch {
            val result = safeApiCall(call = { repository.apiLikeVideoEpisode(episodeId) }, "")
            if (result is UploadResult.Success) {
                likeResult.l(Pair(0, ""))
            } else if (result is UploadResult.Failure) {
                likeResult.l(Pair(1, result.exception.message))
            }
            isLiking = false
        }
    }

    val currentEpisode = s_2<ComicDetailEpisodesResult.ComicEpisode?>()
    val currentEpisodeLiveData: s_2<ComicDetailEpisodesResult.ComicEpisode?> = currentEpisode
    /**
     * Runs the suspend loader on viewModelScope and hands its result, which may be null, to
     * currentEpisode; getNextEpisode does the same for nextEpisode.
     */
    fun loadCurrentEpisode(loader: suspend () -> ComicDetailEpisodesResult.ComicEpisode?) {
        viewModelScope.launch {
            currentEpisode.i(loader())
        }
    }

    val nextEpisode = s_2<ComicDetailEpisodesResult.ComicEpisode?>()
    val nextEpisodeLiveData: s_2<ComicDetailEpisodesResult.ComicEpisode?> = nextEpisode
    fun getNextEpisode(loader: suspend () -> ComicDetailEpisodesResult.ComicEpisode?) {
        viewModelScope.launch {
            nextEpisode.i(loader())
        }
    }
}
