/*
 * Loads video data through the repository and publishes the results to observers through LiveData.
 * getVideoList sends a single id to loadVideoInfo, which publishes the first video that has
 * episodes on episodeLiveData. Several ids are fetched in one request, and the filtered list goes
 * to videoListLiveData. Failures and empty results post 1 to status.
 */
package media.ake.showfun.video.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.base.feature.episode.VideoEpisodeService
import media.ake.showfun.model.VideoInfo
import network.UploadResult as Result
import kotlinx.coroutines.launch
import media.ake.showfun.model.VideoEpisode

class VideoListViewModel() : ViewModel() {
    private val repository = VideoListRepository(VideoEpisodeService.create())

    // Set to 1 when loading fails or no video with episodes is returned
    private val _status = MutableLiveData<Int>()
    val status: LiveData<Int> = _status

    private val _videoListLiveData = MutableLiveData<Pair<Int, List<VideoInfo>>>()
    val videoListLiveData: MutableLiveData<Pair<Int, List<VideoInfo>>> = _videoListLiveData

    /**
     * Holds (0, (video, episode number)); the episode number is -1 when no single episode was
     * fetched.
     */
    private val _episodeLiveData = MutableLiveData<Pair<Int, Pair<VideoInfo, Int>>>()
    val episodeLiveData: MutableLiveData<Pair<Int, Pair<VideoInfo, Int>>> = _episodeLiveData


    private fun loadVideoInfo(id: String, episodeNum: Int) {
        viewModelScope.launch {
            val videoListResult = repository.fetchVideoList(id)
            if (videoListResult is Result.Success) {
                // Keeps only videos whose episodes are neither null nor empty, and only the first
                // of them is used below.
                val videoList = videoListResult.data.filter { !it.episodes.isNullOrEmpty() }
                if (videoList.isEmpty()) {
                    _status.postValue(1)
                    return@launch
                }
                // A negative episode number skips fetching a single episode
                if (episodeNum < 0) {
                    _episodeLiveData.postValue(Pair(0, Pair(videoList[0], -1)))
                } else {
                    // If the episode fetch throws, nothing is posted, neither an episode nor a
                    // status.
                    try {
                        val videoEpisodeResult = repository.fetchVideoEpisode(id, episodeNum)
                        if (videoEpisodeResult is Result.Success && videoEpisodeResult.data != null) {
                            val episodeList = mutableListOf<VideoEpisode>()
                            videoEpisodeResult.data?.let { episodeList.add(it) }
                            // Replaces the first video's episodes with a one-item list; if the
                            // fetch fails or returns null, the original episodes are kept and
                            // still posted.
                            videoList[0].episodes = episodeList
                        }
                        _episodeLiveData.postValue(Pair(0, Pair(videoList[0], episodeNum)))
                    } catch (_: Exception) {
                    }
                }
            } else if (videoListResult is Result.Error) {
                _status.postValue(1)
            }
        }
    }

    fun getVideoList(videoIds: List<Pair<String, Int>>) {
        viewModelScope.launch {
            // loadVideoInfo starts its own coroutine, so this one returns right away.
            if (videoIds.size == 1) {
                loadVideoInfo(videoIds[0].first, videoIds[0].second)
                return@launch
            }
            // With the default separator, ids "a" and "b" become "a, b"; the episode numbers are
            // ignored on this path.
            val videoEpisodeResult = repository.fetchVideoList(videoIds.joinToString { it.first })
            if (videoEpisodeResult is Result.Success) {
                val videoList = videoEpisodeResult.data.filter { !it.episodes.isNullOrEmpty() }
                if (videoList.isEmpty()) {
                    _status.postValue(1)
                } else {
                    _videoListLiveData.postValue(Pair(0, videoList))
                }
            } else if (videoEpisodeResult is Result.Error) {
                _status.postValue(1)
            }
        }
    }
}
