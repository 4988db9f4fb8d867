/*
 * Fetches play information for a video through PlayInfoRepository and exposes it to observers as
 * LiveData. loadPlayInfo sets the status to 0 and uses isLoading so that only one request runs at
 * a time. On success it converts the result, stores it on the optional episode and emits it with
 * the caller's time. On error it sets the status to 2.
 */
package media.ake.base.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.PlayInfoService
import com.sysato.comic.models.ComicDetailEpisodesResult
import kotlinx.coroutines.launch
import media.ake.base.player.model.PlayerInfo
import network.UploadResult
import app.network3.HttpClientManager

class PlayInfoViewModel : ViewModel() {
    private val repository = PlayInfoRepository(
        HttpClientManager.getInstance().createService(PlayInfoService::class.java)
    )

    //playerInfo
    private val playInfoLiveData = MutableLiveData<Triple<Int, ComicDetailEpisodesResult.PlayerInfo, Long>>()
    val playInfoData: LiveData<Triple<Int, ComicDetailEpisodesResult.PlayerInfo, Long>> = playInfoLiveData

    //status
    private val statusLiveData = MutableLiveData<Int>()
    val statusData: LiveData<Int> = statusLiveData


    /**
     * Copies each field and recurses into backupList, skipping null entries; a null backupList
     * leaves the copy's list unset.
     */
    fun toEpisodePlayerInfo(playerInfo: PlayerInfo): ComicDetailEpisodesResult.PlayerInfo {
        val episodePlayerInfo = ComicDetailEpisodesResult.PlayerInfo()
        episodePlayerInfo.playUrl = playerInfo.playUrl
        episodePlayerInfo.aspectRatio = playerInfo.aspectRatio
        episodePlayerInfo.poster = playerInfo.poster
        episodePlayerInfo.subtitleUrl = playerInfo.subtitleUrl
        episodePlayerInfo.type = playerInfo.type
        episodePlayerInfo.isSupportFullScreen = playerInfo.isSupportFullScreen
        playerInfo.backupList?.let {
            episodePlayerInfo.backupList = ArrayList()
            it.forEach { info ->
                if (info != null) {
                    episodePlayerInfo.backupList.add(toEpisodePlayerInfo(info))
                }
            }
        }
        return episodePlayerInfo
    }

    var isLoading: Boolean = false

    fun loadPlayInfo(
        episode: ComicDetailEpisodesResult.ComicEpisode? = null,
        videoId: String?,
        time: Long = 0
    ) {
        if (videoId.isNullOrEmpty()) {
            return
        }
        // A call made while a request is running is dropped, not queued; isLoading is cleared in
        // the coroutine after either outcome.
        if (isLoading) {
            return
        }
        statusLiveData.value = 0
        isLoading = true
        viewModelScope.launch {
            val result = repository.getPlayInfo(videoId)
            if (result is UploadResult.Success) {
                val playInfo = toEpisodePlayerInfo(result.data)
                episode?.playerInfo = playInfo
                // The first value, 1, marks a successful load, and time passes through unchanged
                // from the caller (0 by default).
                playInfoLiveData.value = Triple(1, playInfo, time)
            } else if (result is UploadResult.Error) {
                // A result that is neither Success nor Error emits nothing and leaves the status
                // at 0.
                statusLiveData.value = 2
            }
            isLoading = false
        }
    }
}
