/*
 * Loads recommendations for the user's stored gender through RecommendRepository and publishes the
 * outcome on result. A Failure is replaced by a placeholder result whose fourth field is "error",
 * so observers always get a new value.
 */
package app.recommend3

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResponse
import app.settings.UserSettings
import com.sysato.comic.models.NewUserRecommendResult
import kotlinx.coroutines.launch

class RecommendViewModel : ViewModel() {
    private val repository = RecommendRepository(ApiService.Companion.createService3())

    private val _result = MutableLiveData<NewUserRecommendResult?>()
    val result: LiveData<NewUserRecommendResult?> = _result

    fun loadRecommend(context: Context) {
        // The coroutine is cancelled when the ViewModel is cleared, so a late response is never
        // posted.
        viewModelScope.launch {
            val genderTag = UserSettings.getUserGender(context)
            val apiResponse = repository.getMyCenterInfo(genderTag)

            when (apiResponse) {
                is ApiResponse.Success -> {
                    // Assigning value directly works because viewModelScope runs on the main
                    // dispatcher.
                    _result.value = apiResponse.data
                }
                is ApiResponse.Failure -> {
                    // 失败时发布一个标记为 "error" 的结果
                    val errorVal = NewUserRecommendResult(
                        System.currentTimeMillis().toInt(),
                        0,
                        "",
                        "error",
                        null
                    )
                    _result.value = errorVal
                }
            }
        }
    }
}
