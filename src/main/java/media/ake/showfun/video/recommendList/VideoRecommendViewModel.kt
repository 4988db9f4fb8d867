/*
 * Loads the video recommendation list page by page through the repository, starting from page 0,
 * and publishes each successful page with a LoadState to recommendList; a failed request sets
 * loadState to 1. refresh restarts at page 0 and loadNextPage continues from the current page.
 * Both share the loading flag and the page counter, and loadNextPage also depends on hasMore.
 */
package media.ake.showfun.video.recommendList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import network.UploadResult as Result
import kotlinx.coroutines.launch
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.common.state.LoadState
import app.core.shared.video.service.ApiService

class VideoRecommendViewModel : ViewModel() {

    private val repository: VideoRecommendListRepository = VideoRecommendListRepository(ApiService.create())

    private val loadStateData: MutableLiveData<Int> = MutableLiveData()
    val loadState: LiveData<Int>
        get() = loadStateData

    private val recommendListData: MutableLiveData<Pair<LoadState, List<VideoInfo>>> = MutableLiveData()
    val recommendList: MutableLiveData<Pair<LoadState, List<VideoInfo>>>
        get() = recommendListData
    
    /**
     * Set before launching and cleared when the coroutine ends, so refresh and loadNextPage never
     * have two requests in flight.
     */
    private var loading: Boolean = false

    /**
     * The next page index to request; it moves forward only after a successful load.
     */
    private var page: Int = 0
    var hasMore: Boolean = false
        private set

    fun refresh() {
        if (loading) return
        loading = true
        hasMore = true
        viewModelScope.launch {
            page = 0
            when (val result = repository.getRecommendVideoList(page)) {
                is Result.Success -> {
                    // If page 0 succeeds, this becomes 1, so the next loadNextPage requests page
                    // 1.
                    page++
                    // a full page of 10 items means more may follow
                    val loadState = if(result.data.size >= 10) {
                        hasMore = true
                        LoadState(0, 2)
                    } else {
                        hasMore = false
                        LoadState(0, 3)
                    }
                    recommendListData.postValue(Pair(loadState, result.data))
                }
                is Result.Error -> {
                    page = 0
                    loadStateData.value = 1
                }
            }
          loading = false
        }
    }

    fun loadNextPage() {
        // Returns early after a short page; for example, if page 1 returns 4 items, page becomes
        // 2, hasMore becomes false, and nothing more loads until refresh.
        if (loading || hasMore.not()) return
        loading = true
        viewModelScope.launch {
            when (val result = repository.getRecommendVideoList(page)) {
                is Result.Success -> {
                    page++
                    // a full page of 10 items means more may follow
                    val loadState = if(result.data.size >= 10) {
                        hasMore = true
                        LoadState(0, 2)
                    } else {
                        hasMore = false
                        LoadState(0, 3)
                    }
                    recommendListData.postValue(Pair(loadState, result.data))
                }
                is Result.Error -> {
                    // page is not advanced here, so the next call asks for the same page again.
                    loadStateData.value = 1
                }
            }
            loading = false
        }
    }
}
