/*
 * Fetches the home screen's categories, two kinds of dialog and an S2S ad check through
 * HomeRepository, and publishes each result as LiveData for the UI to observe. Each load method
 * launches its own coroutine in viewModelScope, so requests end when the ViewModel is cleared and
 * results are written with .value on the main thread. Failures never reach the caller; they become
 * a null dialog, the error flag, or no update at all.
 */
package home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.home.api.HomeService
import app.result.ApiResponse as ApiResult2
import app.result.identity
import com.sysato.comic.home.home.model.ApiHomeCategoryResult
import com.sysato.comic.home.home.model.CheckS2SAdResult
import com.sysato.comic.home.home.model.HomeCategoryItem
import com.sysato.comic.home.home.model.HomeKeepDialog
import com.sysato.comic.home.home.model.HomeNormalDialog
import com.sysato.comic.home.home.model.HomeKeepDialogResult
import com.sysato.comic.home.home.model.HomeNormalDialogResult
import com.sysato.comic.models.FavoriteUpdateItemV2
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    private val repository = HomeRepository(HomeService.create())
    private val _categories = MutableLiveData<List<HomeCategoryItem>?>()
    val categories: LiveData<List<HomeCategoryItem>?> = _categories

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _empty = MutableLiveData<Boolean>()
    /**
     * Exposes _empty under the name error: it is true on a failed request, a non-success body, or
     * a null or empty category list.
     */
    val error: LiveData<Boolean> = _empty

    private val _normalDialog = MutableLiveData<HomeNormalDialog?>()
    val normalDialog: LiveData<HomeNormalDialog?> = _normalDialog

    private val _keepDialog = MutableLiveData<HomeKeepDialog?>()
    val keepDialog: LiveData<HomeKeepDialog?> = _keepDialog

    val message = MutableLiveData<String>()

    private val _playInfo = MutableLiveData<CheckS2SAdResult>()
    val s2sAdResult: LiveData<CheckS2SAdResult> = _playInfo

    // Favorite updates that HomeFragment hears on the event bus; it shows or holds them.
    val favoriteUpdates = MutableLiveData<ArrayList<FavoriteUpdateItemV2>?>()

    /**
     * Guards loadNormalDialog against overlapping requests; it is set before launching and cleared
     * once the response is handled.
     */
    private var normalDialogPending = false

    fun checkS2SAd() {
        viewModelScope.launch {
            val apiResult = repository.safeCheckS2SAd()
            if (apiResult is ApiResult2.Success) {
                // Only a successful response is published; on failure the previous value stays and
                // observers hear nothing.
                _playInfo.value = apiResult.data
            }
        }
    }

    fun loadCategories() {
        viewModelScope.launch {
            // Loading is true only while the request is suspended, and it is reset before the
            // outcome is examined, whatever that outcome is.
            _loading.value = true
            val apiResult = repository.safeGetCategories()
            _loading.value = false
            when (apiResult) {
                is ApiResult2.Success -> {
                    // Set false first and possibly true below, so a successful call with an empty
                    // list emits false, then true.
                    _empty.value = false
                    val result: ApiHomeCategoryResult = apiResult.data
                    if (result.isSuccess) {
                        val data = result.data
                        // Categories are published only when non-empty; otherwise the earlier list
                        // is kept and only the error flag changes.
                        if (data != null && data.isNotEmpty()) {
                            _categories.value = data
                        } else {
                            _empty.value = true
                        }
                    } else {
                        _empty.value = true
                    }
                }

                is ApiResult2.Failure -> {
                    _empty.value = true
                }
            }.identity()
        }
    }

    fun loadKeepDialog() {
        viewModelScope.launch {
            val apiResult = repository.safeGetKeepDialog()
            when (apiResult) {
                is ApiResult2.Success -> {
                    val result: HomeKeepDialogResult = apiResult.data
                    if (result.isSuccess) {
                        // result.data may be null; null, which is also written on every failure
                        // below, tells observers there is no dialog to show.
                        _keepDialog.value = result.data
                    } else {
                        _keepDialog.value = null
                    }
                }

                is ApiResult2.Failure -> {
                    _keepDialog.value = null
                }
            }
        }
    }

    fun loadNormalDialog() {
        // A second call while the first is in flight returns at once: two calls in a row send one
        // request and emit one value.
        if (normalDialogPending) return
        normalDialogPending = true
        viewModelScope.launch {
            val apiResult = repository.safeGetNormalDialog()
            when (apiResult) {
                is ApiResult2.Success -> {
                    val result: HomeNormalDialogResult = apiResult.data
                    if (result.isSuccess) {
                        _normalDialog.value = result.data
                    } else {
                        _normalDialog.value = null
                    }
                }

                is ApiResult2.Failure -> {
                    _normalDialog.value = null
                }
            }
            normalDialogPending = false
        }
    }
}
