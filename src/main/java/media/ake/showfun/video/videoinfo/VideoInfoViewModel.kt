/*
 * Pages a video's episodes in both directions through VideoInfoRepository inside viewModelScope:
 * getVideoEpisodesBefore prepends an earlier range and getVideoEpisodesNext appends a later one.
 * Each direction has its own busy flag, so a second call in the same direction is ignored until
 * the first finishes, while the two directions may run at once. Successful pages are merged into
 * the caller's VideoInfo.episodes and published with a LoadState on episodes, and failures only
 * set a code on loadState.
 */
package media.ake.showfun.video.videoinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import network.UploadResult as Result
import kotlinx.coroutines.launch
import app.core.base.feature.episode.VideoEpisodeService
import media.ake.showfun.common.state.LoadState
import media.ake.showfun.ext.singleArgViewModelFactory
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.model.VideoInfo

/**
 * Loads the episodes before or after a given range of a video and
 * exposes them, together with the loading state, as LiveData.
 */
class VideoInfoViewModel(videoInfo: VideoInfo) : ViewModel() {

    private var loadingBefore = false
    private var loadingNext = false
    private val repository: VideoInfoRepository =
        VideoInfoRepository(videoInfo, VideoEpisodeService.create())

    // 0: loading earlier episodes failed, 1: loading later episodes failed, 2: loading later episodes
    private val _loadStateLiveData = MutableLiveData<Int>()
    val loadState: LiveData<Int> = _loadStateLiveData

    private val _episodes = MutableLiveData<Pair<LoadState, List<VideoEpisode>?>>()
    val episodes: LiveData<Pair<LoadState, List<VideoEpisode>?>> = _episodes

    companion object {
        val FACTORY = singleArgViewModelFactory(::VideoInfoViewModel)
    }

    /**
     * The default end is five below the start, but never below zero, so start 12 gives end 7 and
     * start 3 gives end 0.
     */
    fun getVideoEpisodesBefore(
        videoInfo: VideoInfo,
        episodeStart: Int,
        episodeEnd: Int = if ((episodeStart - 5) > 0) (episodeStart - 5) else 0
    ) {
        require(episodeStart >= episodeEnd) { "episode start should bigger than end" }
        if (loadingBefore) {
            return
        }
        loadingBefore = true

        viewModelScope.launch {
            // The bounds are swapped because the repository wants the smaller number first, so
            // start 12 and end 7 request 7 to 12.
            when (val result = repository.getVideoEpisodeList(episodeEnd, episodeStart)) {
                is Result.Success -> {
                    if (videoInfo.episodes == null) {
                        videoInfo.episodes = mutableListOf()
                    }
                    // Inserting at index 0 keeps the earlier page ahead of the episodes already
                    // loaded.
                    videoInfo.episodes?.addAll(0, result.data)
                    _episodes.value = Pair(LoadState(1, 0), result.data)
                }
                is Result.Error -> {
                    _loadStateLiveData.value = 0
                }
            }
            loadingBefore = false
        }
    }

    /**
     * The default end is five past the start, capped at episodeCount, so start 8 with 10 episodes
     * gives end 10.
     */
    fun getVideoEpisodesNext(
        videoInfo: VideoInfo,
        episodeStart: Int,
        episodeEnd: Int = if ((episodeStart + 5) <= videoInfo.episodeCount) episodeStart + 5 else videoInfo.episodeCount
    ) {
        require(episodeStart <= episodeEnd) { "episode start should smaller than end" }
        if (loadingNext) {
            return
        }
        loadingNext = true

        viewModelScope.launch {
            // This is set before the request, so observers see the later-page loading state while
            // it runs.
            _loadStateLiveData.value = 2
            when (val result = repository.getVideoEpisodeList(episodeStart, episodeEnd)) {
                is Result.Success -> {
                    if (videoInfo.episodes == null) {
                        videoInfo.episodes = mutableListOf()
                    }
                    videoInfo.episodes?.addAll(result.data)

                    val endActual: Int =
                        result.data.lastOrNull()?.episodeNum
                            ?: -1
                    // 3 once the last episode has been reached
                    val nextState = if (endActual < (videoInfo.episodeCount - 1)) 2 else 3
                    _episodes.value = Pair(LoadState(0, nextState), result.data)
                }
                is Result.Error -> {
                    _loadStateLiveData.value = 1
                }
            }
            // The flag is cleared after either outcome, so the next call in this direction can
            // run.
            loadingNext = false
        }
    }
}
