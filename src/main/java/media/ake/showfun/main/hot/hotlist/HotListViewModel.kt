/*
 * Holds screen state for the hot list and for collecting videos, exposing each as read-only
 * LiveData backed by a private mutable one. collect and cancelCollect call the collect repository,
 * tag the response with the video id, publish it, and set a toast message on every outcome.
 * getHotList first publishes a loading state chosen by whether page is 0, then maps the repository
 * result to success, empty, no-more or error states. All work runs in viewModelScope, so requests
 * end when the ViewModel is cleared and values are set on the main thread.
 */
package media.ake.showfun.main.hot.hotlist

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.base.collect.VideoCollectService
import app.shared.core.db.LoginStatus
import core.network.request.ApiProvider
import lib.log.core.Logger
import media.ake.showfun.data.api.ApiService
import media.ake.showfun.main.hot.hotlist.model.HotCard
import media.ake.showfun.recycler.LoadState
import media.ake.showfun.util.exhaustive
import network.UploadResult as Result
import kotlinx.coroutines.launch
import media.ake.showfun.main.R
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.model.ApiCancelCollectResult
import media.ake.showfun.model.ApiCollectResult
import media.ake.showfun.repo.VideoCollectRepository

class HotListViewModel : ViewModel() {
    /**
     * Both repositories get their services from ApiProvider's shared instance once, when the
     * ViewModel is constructed.
     */
    private val hotListRepository = HotListRepository(
        ApiProvider.getInstance().create(ApiService::class.java)
    )
    private val videoCollectRepository = VideoCollectRepository(ApiProvider.getInstance().create(VideoCollectService::class.java))
    private val _collectResult = MutableLiveData<ApiCollectResult>()
    val collectResult: LiveData<ApiCollectResult> get() = _collectResult

    private val _cancelCollectResult = MutableLiveData<ApiCancelCollectResult>()
    val cancelCollectResult: LiveData<ApiCancelCollectResult> get() = _cancelCollectResult

    private val _toastMessage = MutableLiveData<String>()
    val toastMessage: LiveData<String> get() = _toastMessage

    /**
     * context is only used to read the generic error string when the request returns Result.Error.
     */
    fun collect(videoId: String, context: Context) {
        viewModelScope.launch {
            val result = videoCollectRepository.collect(videoId)
            when (result) {
                is Result.Success -> {
                    if (result.data.isSuccess) {
                        // extra carries the video id, so the published result names the video it
                        // concerns.
                        result.data.extra = videoId
                        _collectResult.value = result.data
                        _toastMessage.value = result.data.data
                    } else {
                        // A rejected collect is still published with its id, while any other
                        // failure only shows the server message.
                        if (result.data.isCollectRejected()) {
                            result.data.extra = videoId
                            _collectResult.value = result.data
                        }
                        _toastMessage.value = result.data.message
                    }
                }
                is Result.Error -> {
                    _toastMessage.value = context.getString(R.string.base_ui_error_label)
                }
            }.exhaustive
        }
    }

    /**
     * Follows the same steps as collect, but checks isCancelRejected and publishes to
     * cancelCollectResult.
     */
    fun cancelCollect(videoId: String, context: Context) {
        viewModelScope.launch {
            val result = videoCollectRepository.cancelCollect(videoId)
            when (result) {
                is Result.Success -> {
                    if (result.data.isSuccess) {
                        result.data.extra = videoId
                        _cancelCollectResult.value = result.data
                        _toastMessage.value = result.data.data
                    } else {
                        if (result.data.isCancelRejected()) {
                            result.data.extra = videoId
                            _cancelCollectResult.value = result.data
                        }
                        _toastMessage.value = result.data.message
                    }
                }
                is Result.Error -> {
                    _toastMessage.value = context.getString(R.string.base_ui_error_label)
                }
            }.exhaustive
        }
    }


    private val _hotListStateLiveData = MutableLiveData<LoadState<List<HotCard>>>()
    val hotListStateLiveData: LiveData<LoadState<List<HotCard>>> = _hotListStateLiveData
    /**
     * Taken from AccountManager once, at construction, and shared as the same LiveData for every
     * read.
     */
    val accountStatus: LiveData<LoginStatus?> = AccountManager.getConfigLiveData()


    /**
     * page 0 is treated as a refresh and any other page as load-more; pageSize defaults to 20 and
     * also decides hasMore.
     */
    fun getHotList(
        id: String,
        page: Int,
        pageSize: Int = 20
    ) {
        viewModelScope.launch {
            // The loading state is set before the suspend call, so observers see it before any
            // result arrives.
            if (page == 0) _hotListStateLiveData.value = LoadState.RefreshLoading()
            else _hotListStateLiveData.value = LoadState.LoadMoreLoading()
            when (val result = hotListRepository.getHotList(id, page, pageSize)) {
                is Result.Success -> {
                    Logger.tag("qx_ad").debug("viewModelScope ${result.data}")
                    val dataResult = result.data
                    if (dataResult.isSuccess) {
                        val list = dataResult.data
                        if (list.isNullOrEmpty().not()) {
                            // A full page counts as possibly having more: with pageSize 20, 20
                            // items gives true and 19 gives false.
                            val hasMore = list.size >= pageSize
                            _hotListStateLiveData.value = LoadState.Success(list, hasMore)
                        } else {
                            // An empty first page means there is nothing to show, while an empty
                            // later page only ends paging.
                            if (page == 0) {
                                _hotListStateLiveData.value = LoadState.Empty()
                            } else {
                                _hotListStateLiveData.value = LoadState.NoMore()
                            }
                        }
                    } else {
                        // A response flagged as unsuccessful gets the same refresh or load-more
                        // error as a failed request below.
                        _hotListStateLiveData.value = if (page == 0) {
                            LoadState.RefreshError()
                        } else {
                            LoadState.LoadMoreError()
                        }
                    }
                }

                is Result.Error -> {
                    _hotListStateLiveData.value = if (page == 0) {
                        LoadState.RefreshError()
                    } else {
                        LoadState.LoadMoreError()
                    }
                }

            }.exhaustive
        }
    }


}
