/*
 * Loads play info for a player screen and saves playback positions. loadPlayInfo posts 0 to
 * progressLiveData and fetches through the repository in viewModelScope. On success it stores the
 * info on the episode and posts a (1, info, position) triple; on error it posts 2 as progress. A
 * loading flag drops overlapping requests until the coroutine ends, and savePosition writes to the
 * video history table on an AsyncTask thread.
 */
package media.ake.showfun.video.player

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.base.feature.episode.VideoEpisodeService as PlayInfoService
import media.ake.showfun.ShowFunApplication
import network.UploadResult as Result
import kotlinx.coroutines.launch
import media.ake.showfun.db.AppDatabase
import media.ake.showfun.model.PlayerInfo
import media.ake.showfun.model.VideoEpisode

class PlayInfoViewModel : ViewModel() {

    private val repository = PlayInfoRepository(PlayInfoService.create())

    /**
     * [playInfoMutable] should be returned by [playInfoLiveData]
     */
    private val playInfoMutable = MutableLiveData<Triple<Int, PlayerInfo, Long>>()
    /**
     * The triple holds the status (only 1 is posted here), the fetched info and the position given
     * to loadPlayInfo.
     */
    val playInfoLiveData: LiveData<Triple<Int, PlayerInfo, Long>> = playInfoMutable
    private val progressMutable = MutableLiveData<Int>()
    val progressLiveData: LiveData<Int> = progressMutable

    private var loading: Boolean = false

    /**
     * Get PlayerInfo and set it on the episode.
     * Status values: 1 is success (posted with the info), 0 is start loading and 2 is error (both posted as progress)
     */
    fun loadPlayInfo(episode: VideoEpisode?, episodeId: String?, position: Long = 0) {
        if (episodeId.isNullOrEmpty()) return
        // A call made while a request is in flight is dropped, not queued, so its position is
        // lost.
        if (loading) return

        progressMutable.postValue(0)
        loading = true
        viewModelScope.launch {
            val result = repository.getPlayInfo(episodeId)
            if (result is Result.Success) {
                episode?.playerInfo = result.data
                playInfoMutable.postValue(Triple(1, result.data, position))
            } else if (result is Result.Error) {
                progressMutable.postValue(2)
            }
            // Cleared inside the coroutine, so the flag stays set until the result has been
            // posted.
            loading = false
        }
    }

    fun savePosition(episodeId: String?, currentPos: Long) {
        AsyncTask.execute(
            PositionSaver(
                episodeId,
                currentPos
            )
        )
    }

    /**
     * The DAO call runs in run(), on the executor thread, and a null episodeId is passed to it
     * unchanged.
     */
    class PositionSaver(private val episodeId: String?, private val currentPos: Long) : Runnable {
        override fun run() {
            AppDatabase.getDatabase(ShowFunApplication.instance).getVideoHistoryDao().updatePlayPosition(episodeId, currentPos)
        }
    }
}
