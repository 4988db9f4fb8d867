/*
 * Gives the UI two LiveData streams: recommendations and banner data. Each load method launches a
 * coroutine in viewModelScope, calls HistoryRepository and posts the result. The ViewModel creates
 * its own repository and service.
 */
package app.api2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResponse
import com.sysato.comic.models.BannerData
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    /**
     * Each HomeViewModel builds its own service through createService5 and wraps it in a
     * repository.
     */
    private val repository = HistoryRepository(ComicApi.createService5())

    private val _recommends = MutableLiveData<Any?>()
    /**
     * The type is Any?, so observers must cast the value to the type of the recommends field.
     */
    val recommends2: LiveData<Any?> = _recommends

    private val _banners = MutableLiveData<BannerData?>()
    val banners: LiveData<BannerData?> = _banners

    fun loadRecommends() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting .value here is allowed. The
            // coroutine is cancelled when the ViewModel is cleared.
            when (val response = repository.getHistoryRecommend()) {
                is ApiResponse.Success -> {
                    // A reply with isSuccess false posts null, just as a transport Failure does.
                    // Observers therefore see one null for both kinds of error.
                    if (response.data.isSuccess) {
                        _recommends.value = response.data.recommends
                    } else {
                        _recommends.value = null
                    }
                }
                is ApiResponse.Failure -> {
                    _recommends.value = null
                }
            }
        }
    }

    fun loadBanners() {
        viewModelScope.launch {
            // Banner data is read from the sign-in-days reply, not from a separate banner call.
            when (val response = repository.getUserSignInDays()) {
                is ApiResponse.Success -> {
                    if (response.data.isSuccess) {
                        _banners.value = response.data.bannerData
                    } else {
                        _banners.value = null
                    }
                }
                is ApiResponse.Failure -> {
                    _banners.value = null
                }
            }
        }
    }
}
