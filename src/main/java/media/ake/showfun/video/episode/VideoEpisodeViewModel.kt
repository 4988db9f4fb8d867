/*
 * Backs an episode playback screen: it loads one episode, sends like, dislike, collect and
 * cancel-collect requests through two repositories, writes watch history to the local database,
 * and reports the latest played episode. Each network call runs in viewModelScope on the main
 * thread, so results are written straight into LiveData. Like and dislike outcomes go out as a
 * status code paired with a message. Like and dislike share one busy flag, and collect and cancel
 * share another. A call made while its flag is set returns without doing anything and reports
 * nothing.
 */
package media.ake.showfun.video.episode

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.base.collect.VideoCollectService
import app.core.base.feature.episode.VideoEpisodeService
import com.bravovio.context.AppContext
import core.network.request.ApiProvider
import media.ake.showfun.ShowFunApplication
import network.UploadResult as Result
import kotlinx.coroutines.launch
import media.ake.showfun.db.AppDatabase
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.repo.VideoCollectRepository
import media.ake.showfun.video.R
import media.ake.showfun.model.VideoInfo

class VideoEpisodeViewModel : ViewModel() {
    private val episodeRepository =
        VideoEpisodeRepository(VideoEpisodeService.create())
    private val collectRepository = VideoCollectRepository(ApiProvider.getInstance().create(VideoCollectService::class.java))
    /**
     * Set by collect and cancelCollect while a request is pending, and cleared once its result has
     * been posted.
     */
    private var collectBusy = false
    /**
     * Shared by like and dislike, so only one of them can be pending at a time.
     */
    private var actionBusy = false

    // first: 0 = liked, 1 = dislike done, 2 = failed; second: error message
    private val likeResult = MutableLiveData<Pair<Int, String?>>()
    val likeResultLiveData: LiveData<Pair<Int, String?>> = likeResult

    // first: 0 = collected, 1 = collection cancelled, 2 = failed; second: error message
    private val collectResult = MutableLiveData<Pair<Int, String?>>()
    val collectResultLiveData: LiveData<Pair<Int, String?>> = collectResult

    private val currentEpisode = MutableLiveData<VideoEpisode?>()
    val currentEpisodeLiveData: LiveData<VideoEpisode?> = currentEpisode

    /**
     * Does nothing if either argument is missing. A failed load posts null, so observers see a
     * cleared episode rather than the previous one.
     */
    fun getCurrentVideoEpisode(videoId: String?, episodeNum: Int?) {
        if (videoId.isNullOrEmpty() || episodeNum == null) {
            return
        }
        viewModelScope.launch {
            when (val result = episodeRepository.getVideoEpisode(videoId, episodeNum)) {
                is Result.Success -> {
                    currentEpisode.value = result.data
                }
                is Result.Error -> {
                    currentEpisode.value = null
                }
            }
        }
    }

    /**
     * On success, the passed episode object is updated in place before the result is posted.
     * Observers reading it then see liked = 1 and a count one higher, for example 5 becoming 6.
     */
    fun like(episode: VideoEpisode?, videoId: String?, episodeId: String?) {
        if (videoId.isNullOrEmpty() || episodeId.isNullOrEmpty()) {
            return
        }
        if (actionBusy) {
            return
        }
        actionBusy = true
        viewModelScope.launch {
            when (val result = episodeRepository.like(videoId, episodeId)) {
                is Result.Success -> {
                    episode?.let {
                        it.liked = 1
                        it.likeCount += 1
                    }
                    likeResult.value = 0 to ""
                }
                is Result.Error -> {
                    // The exception message is posted unchanged and may be null.
                    likeResult.value = 2 to result.exception.message
                }
            }
            // This is only reached after the result is posted, so a second tap during the request
            // is dropped rather than queued.
            actionBusy = false
        }
    }

    /**
     * Mirrors like. On success, liked becomes 0, the count drops by one and status 1 is posted.
     */
    fun dislike(episode: VideoEpisode?, videoId: String?, episodeId: String?) {
        if (videoId.isNullOrEmpty() || episodeId.isNullOrEmpty()) {
            return
        }
        if (actionBusy) {
            return
        }
        actionBusy = true
        viewModelScope.launch {
            when (val result = episodeRepository.dislike(videoId, episodeId)) {
                is Result.Success -> {
                    episode?.let {
                        it.liked = 0
                        it.likeCount -= 1
                    }
                    likeResult.value = 1 to ""
                }
                is Result.Error -> {
                    // A null or empty exception message is replaced by the localized network_error
                    // string.
                    likeResult.value = 2 to (result.exception.message.takeUnless { it.isNullOrEmpty() }
                        ?: AppContext.getApplication().getString(R.string.network_error))
                }
            }
            actionBusy = false
        }
    }

    /**
     * Captures the arguments at call time so the database write can run later on another thread.
     */
    private class SaveHistoryTask(
        private val videoTitle: String?,
        private val author: String?,
        private val videoId: String?,
        private val episode: VideoEpisode?,
        private val currentPos: Long
    ) : Runnable {
        override fun run() {
            // The database is fetched from the application instance, not from a screen, so this
            // task holds no reference to the UI.
            val db = AppDatabase.getDatabase(ShowFunApplication.instance)
            db.getVideoHistoryDao()
                .saveHistory(videoTitle, author, videoId, episode, currentPos)
        }
    }

    fun saveHistory(
        videoTitle: String?,
        author: String?,
        videoId: String?,
        episode: VideoEpisode?,
        currentPos: Long
    ) {
        // AsyncTask.execute runs the task off the main thread. The caller gets no result or error
        // back.
        AsyncTask.execute(SaveHistoryTask(videoTitle, author, videoId, episode, currentPos))
    }

    /**
     * Skipped when the user is not logged in. onSuccess runs on the main thread only after the
     * server accepts the report.
     */
    fun reportLatestEpisodePlayed(videoId: String?, onSuccess: (() -> Unit)?) {
        if (videoId.isNullOrEmpty() || !AccountManager.isLoggedIn()) {
            return
        }
        viewModelScope.launch {
            when (val result = episodeRepository.videoLatestEpisodePlayed(videoId)) {
                is Result.Success -> {
                    onSuccess?.invoke()
                }
                is Result.Error -> {
                    // failures are ignored
                }
            }
        }
    }

    /**
     * Does nothing when videoInfo or its id is null or empty. On success, it sets collectStatus to
     * 1 on the passed object and posts status 0.
     */
    fun collect(videoInfo: VideoInfo?) {
        if (videoInfo?.id.isNullOrEmpty()) {
            return
        }
        if (collectBusy) {
            return
        }
        collectBusy = true
        viewModelScope.launch {
            // The early return above guarantees that videoInfo and its id are non-null here.
            when (val result = collectRepository.collect(videoInfo?.id!!)) {
                is Result.Success -> {
                    videoInfo.collectStatus = 1
                    collectResult.value = 0 to ""
                }
                is Result.Error -> {
                    collectResult.value = 2 to (result.exception.message.takeUnless { it.isNullOrEmpty() }
                        ?: AppContext.getApplication().getString(R.string.network_error))
                }
            }
            collectBusy = false
        }
    }

    /**
     * Mirrors collect. On success, collectStatus becomes 0 and status 1 is posted.
     */
    fun cancelCollect(videoInfo: VideoInfo?) {
        if (videoInfo?.id.isNullOrEmpty()) {
            return
        }
        if (collectBusy) {
            return
        }
        collectBusy = true
        viewModelScope.launch {
            when (val result = collectRepository.cancelCollect(videoInfo?.id!!)) {
                is Result.Success -> {
                    videoInfo.collectStatus = 0
                    collectResult.value = 1 to ""
                }
                is Result.Error -> {
                    // The raw exception message is posted without the network_error fallback that
                    // collect uses.
                    collectResult.value = 2 to result.exception.message
                }
            }
            collectBusy = false
        }
    }
}
