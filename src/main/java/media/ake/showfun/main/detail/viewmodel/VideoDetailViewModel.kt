/*
 * Turns repository results into LoadState values and publishes them to LiveData for the video
 * detail screen. getVideoDetailInfo pages through detail items and treats page 0 as the first
 * page. getVideoEpisodes loads an episode range and tags every state it posts with the caller's
 * requestId. Both methods launch in viewModelScope, so their work stops when the ViewModel is
 * cleared.
 */
package media.ake.showfun.main.detail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.shared.core.db.LoginStatus
import media.ake.showfun.recycler.LoadState
import app.common.core.main.detail.state.EpisodesState
import media.ake.showfun.util.exhaustive
import network.UploadResult as Result
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import media.ake.showfun.main.detail.entity.VideoDetailInfoResult
import media.ake.showfun.manager.AccountManager

class VideoDetailViewModel : ViewModel() {

    private val repository: VideoDetailRepository = VideoDetailRepository()

    private val detailInfoState = MutableLiveData<LoadState<VideoDetailInfoResult>>()

    val detailInfoResult: LiveData<LoadState<VideoDetailInfoResult>>
        get() = detailInfoState

    private val episodesState: MutableLiveData<EpisodesState> = MutableLiveData()

    val episodes: LiveData<EpisodesState>
        get() = episodesState

    /**
     * 用于监听账户变化
     */
    val accountState: LiveData<LoginStatus?> = AccountManager.getConfigLiveData()

    fun getVideoDetailInfo(videoId: String, page: Int, pageSize: Int) {
        viewModelScope.launch {
            // Page 0 counts as the first page here and in every branch below. Later pages get the
            // paging variant of each state.
            if (page == 0) {
                detailInfoState.value = LoadState.InitialLoading()
            } else {
                detailInfoState.value = LoadState.Loading()
            }

            val result = repository.getVideoDetailInfoResult(videoId, page, pageSize)
            when (result) {
                is Result.Success -> {
                    val videoDetailResult = result.data
                    if (videoDetailResult.isSuccess) {
                        val episodes = videoDetailResult.detailInfo?.items
                        // A null detail, a null items list and an empty list all mean no data.
                        // That gives Empty on page 0 and NoMore on later pages.
                        if (episodes.isNullOrEmpty()) {
                            if (page == 0) {
                                // 首页没有数据
                                detailInfoState.value = LoadState.Empty()
                            } else {
                                detailInfoState.value = LoadState.NoMore()
                            }
                        } else {
                            // The flag is true only for a full page. With pageSize 20, 20 items
                            // gives true and 19 gives false.
                            detailInfoState.value =
                                LoadState.Success(videoDetailResult, episodes.size >= pageSize)
                        }
                    } else {
                        // A response that parsed but fails isSuccess is handled the same way as a
                        // Result.Error.
                        if (page == 0) {
                            detailInfoState.value = LoadState.FirstPageError()
                        } else {
                            detailInfoState.value = LoadState.Error()
                        }
                    }
                }
                is Result.Error -> {
                    if (page == 0) {
                        detailInfoState.value = LoadState.FirstPageError()
                    } else {
                        detailInfoState.value = LoadState.Error()
                    }
                }
            }.exhaustive
        }
    }

    fun getVideoEpisodes(videoId: String, start: Int, end: Int, requestId: Int) {
        viewModelScope.launch {
            // An invalid range posts Error without any request. For example, start 5 with end 3
            // fails here, as does any negative bound.
            if (start < 0 || end < 0 || end < start) {
                episodesState.value = EpisodesState(LoadState.Error(), requestId)
                return@launch
            }
            // Loading is posted before the 200 ms pause. If the scope is cancelled during the
            // pause, no request is sent.
            episodesState.value = EpisodesState(LoadState.Loading(), requestId)
            // 延时 200ms 执行
            delay(200)

            val result = repository.getVideoEpisodesResult(videoId, start, end)
            // Every outcome carries the same requestId as the call that started it, so observers
            // can match each state to its request.
            val state = when (result) {
                is Result.Success -> {
                    val episodesResult = result.data
                    if (episodesResult.isSuccess) {
                        // 请求成功
                        EpisodesState(LoadState.Success(episodesResult), requestId)
                    } else {
                        EpisodesState(LoadState.Error(), requestId)
                    }
                }
                is Result.Error -> {
                    EpisodesState(LoadState.Error(), requestId)
                }
            }
            episodesState.value = state
        }
    }
}
