/*
 * Loads recommendations in viewModelScope and publishes the list through read-only LiveData.
 */
package app.recommend

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.comic.util.ApiService
import app.result.ApiResponse
import app.result.exhaustive
import kotlinx.coroutines.launch

class RecommendViewModel : ViewModel() {
    private val repository = RecommendRepository(ApiService.create())

    private val _recommendData = MutableLiveData<Collection<*>>()
    val recommendData: LiveData<Collection<*>> get() = _recommendData

    fun loadRecommend(type: Int, from: String) {
        // viewModelScope runs on the main dispatcher, so assigning value is allowed. The load is
        // cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            when (val response = repository.getRecommend(type, from)) {
                is ApiResponse.Success -> {
                    response.data.data?.let {
                        // Null or empty data and failures leave the last published list in place,
                        // so observers get no update.
                        if (it.isNotEmpty()) {
                            _recommendData.value = it
                        }
                    }
                }
                is ApiResponse.Failure -> {}
            }.exhaustive
        }
    }
}
