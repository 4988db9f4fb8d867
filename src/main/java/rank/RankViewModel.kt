/*
 * ViewModel exposing ranking groups as LiveData, fetched on demand through RankRepository inside
 * viewModelScope.
 */
package rank

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResponse
import com.sysato.comic.models.rank.RankTypeResult
import kotlinx.coroutines.launch

/**
 * @Title: RankViewModel
 */
class RankViewModel : ViewModel() {
    private val repository = RankRepository(RankApiService.create())

    /**
     * Only this class writes the value, and observers get the read-only rank.
     */
    private val mutableRank = MutableLiveData<RankTypeResult?>()
    val rank : LiveData<RankTypeResult?> = mutableRank

    fun fetchRank() {
        viewModelScope.launch {
            val response = repository.getRankType()
            if (response is ApiResponse.Success) {
                mutableRank.value = response.data
            } else if (response is ApiResponse.Failure) {
                // A failure posts a placeholder carrying "error" instead of null. Any other
                // response kind leaves the current value unchanged.
                mutableRank.value = RankTypeResult(0, 0, "", "error",  null)
            }
        }
    }
}
