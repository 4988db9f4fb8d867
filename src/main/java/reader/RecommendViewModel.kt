package reader

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api2.FictionApi
import app.home.model.EpisodeCommentResult

/** The newest comments on a chapter and their total, for the comment section under its text. */
class RecommendViewModel : ViewModel() {
    private val episodeIndexData = MutableLiveData<Int>()
    private val recommendData = MutableLiveData<List<EpisodeCommentResult.EpisodeComment>>()

    /** The comments' total. */
    fun getEpisodeIndexData(): LiveData<Int> = episodeIndexData

    fun getRecommendData(): LiveData<List<EpisodeCommentResult.EpisodeComment>> = recommendData

    /** Loads the three newest comments on the chapter with this id. */
    fun setEpisodeIndex(episodeId: Int) {
        FictionApi.loadFictionPages("new", episodeId, 3) { response ->
            val result = response?.result as? EpisodeCommentResult ?: return@loadFictionPages
            episodeIndexData.postValue(result.total)
            recommendData.postValue(result.data.orEmpty())
        }
    }
}
