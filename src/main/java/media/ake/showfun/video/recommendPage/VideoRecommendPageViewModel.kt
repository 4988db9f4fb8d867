/*
 * Backs a recommend page screen. loadRecommendPage fetches a page by id and publishes its items to
 * recommendList and its related block to related. collect and cancelCollect toggle a video's
 * collected state through the collect repository. Both toggles share the inProgress flag, so only
 * one runs at a time, and a tap made during a pending request is dropped. Outcomes reach the UI as
 * toast pairs.
 */
package media.ake.showfun.video.recommendPage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import network.UploadResult as Result
import kotlinx.coroutines.launch
import media.ake.showfun.repo.VideoCollectRepository
import media.ake.showfun.widget.RelatedRecommendView
import app.common.shared.video.recommend.PageHeader
import app.common.shared.video.recommend.PageItem
import app.core.base.collect.VideoCollectService
import core.network.request.ApiProvider
import media.ake.showfun.model.VideoInfo
import app.core.shared.video.service.ApiService

class VideoRecommendPageViewModel : ViewModel() {

    private val repository: VideoRecommendPageRepository = VideoRecommendPageRepository(ApiService.create())
    private val collectRepository = VideoCollectRepository(ApiProvider.getInstance().create(VideoCollectService::class.java))

    private val loadStateData: MutableLiveData<Int> = MutableLiveData()
    val loadState: LiveData<Int>
        get() = loadStateData

    private val recommendListData: MutableLiveData<Pair<Int, List<PageItem>>> = MutableLiveData()
    val recommendList: MutableLiveData<Pair<Int, List<PageItem>>>
        get() = recommendListData

    // first: 0 collected, 1 collect cancelled, 2 error
    private val toastData: MutableLiveData<Pair<Int, String?>> = MutableLiveData()
    val toast: LiveData<Pair<Int, String?>>
        get() = toastData

    private val relatedData: MutableLiveData<RelatedRecommendView.RelatedRecommend> = MutableLiveData()
    val related: LiveData<RelatedRecommendView.RelatedRecommend>
        get() = relatedData

    /**
     * Set before launching and cleared at the end of the coroutine. While it is true, collect and
     * cancelCollect return without sending a request.
     */
    private var inProgress: Boolean = false

    fun collect(recommendHeader: PageHeader, video: VideoInfo?) {
        video ?: return
        val videoId = video.id
        // Null or empty ids return before inProgress is set, so they never block later calls; the
        // later video.id!! depends on this check.
        if (videoId.isNullOrEmpty()) return

        if (inProgress) return
        inProgress = true
        viewModelScope.launch {
            val collectResult = collectRepository.collect(video.id!!)
            if (collectResult is Result.Success) {
                // 1: collected
                recommendHeader.collectState = 1
                video.collectStatus = 1
                // The state becomes collected either way, but the count rises only when the
                // response does not report a rejection; for example, 5 becomes 6 when accepted and
                // stays 5 when rejected.
                if (!collectResult.data.isCollectRejected()) {
                    video.collectCount = video.collectCount + 1L
                }
                toastData.value = Pair(0, "")
            } else if (collectResult is Result.Error) {
                // The message can be null, as the String? type allows.
                toastData.value = Pair(2, collectResult.exception.message)
            }
            inProgress = false
        }
    }

    fun cancelCollect(recommendHeader: PageHeader, video: VideoInfo?) {
        video ?: return
        val videoId = video.id
        if (videoId.isNullOrEmpty()) return

        if (inProgress) return
        inProgress = true
        viewModelScope.launch {
            val cancelCollectResult = collectRepository.cancelCollect(video.id!!)
            if (cancelCollectResult is Result.Success) {
                // 0: not collected
                recommendHeader.collectState = 0
                video.collectStatus = 0
                // Mirrors collect: the count drops by one only when the cancel is not reported as
                // rejected.
                if (!cancelCollectResult.data.isCancelRejected()) {
                    video.collectCount = video.collectCount - 1L
                }

                toastData.value = Pair(1, "")

            } else if (cancelCollectResult is Result.Error) {
                toastData.value = Pair(2, cancelCollectResult.exception.message)
            }
            inProgress = false
        }
    }

    fun loadRecommendPage(pageId: String?) {
        pageId ?: return

        // There is no in-flight guard here, so repeated calls each launch a request.
        viewModelScope.launch {
            val result = repository.getRecommendPage(pageId.toString())
            if (result is Result.Success) {
                // A successful call with null data is treated like an Error and sets loadState to
                // 1.
                if (result.data.data != null) {
                    // A missing items list is published as an empty list, so observers still
                    // receive an update.
                    recommendListData.value = Pair(0, result.data.data!!.items.orEmpty())

                    val related = result.data.data!!.related
                    // When related is absent, related keeps its previous value.
                    if (related != null) {
                        relatedData.postValue(related)
                    }
                } else {
                    loadStateData.value = 1
                }
            } else if (result is Result.Error) {
                loadStateData.value = 1
            }
        }
    }

}
