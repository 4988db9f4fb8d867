/*
 * Holds home screen state as LiveData and fills it from HomeRepository in coroutines on
 * viewModelScope. Each public get method starts one request and maps the wrapped result into its
 * LiveData: categories with loading and error flags, the keep dialog, and the normal dialog. Only
 * the normal dialog request has a guard flag, so only one of its requests runs at a time; repeated
 * calls to the other methods each launch a new request.
 */
package com.sysato.comic.home.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.models.FavoriteUpdateResult
import app.comic.data.api.ApiService
import app.comic.data.api.home.model.HomeCategory
import app.comic.data.api.home.model.HomeKeepDialog
import app.comic.data.api.home.model.HomeNormalDialog
import app.result.ApiResponse as Result
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    
    /**
     * Built from ApiService.create() when the ViewModel is constructed, and used by all three
     * request methods.
     */
    private val repository = HomeRepository(ApiService.create())
    
    // LiveData for categories API
    private val _categories = MutableLiveData<List<HomeCategory>>()
    val categoriesData: LiveData<List<HomeCategory>> = _categories
    
    private val _categoryLoading = MutableLiveData<Boolean>()
    val categoryLoadingData: LiveData<Boolean> = _categoryLoading
    
    private val _categoryError = MutableLiveData<Boolean>()
    val categoryErrorData: LiveData<Boolean> = _categoryError
    
    // LiveData for normal dialog
    private val _normalDialog = MutableLiveData<HomeNormalDialog?>()
    val normalDialogData: LiveData<HomeNormalDialog?> = _normalDialog
    
    private var normalDialogLoading = false
    
    // LiveData for keep dialog
    private val _keepDialog = MutableLiveData<HomeKeepDialog?>()
    val keepDialogData: LiveData<HomeKeepDialog?> = _keepDialog
    
    // 收藏漫画更新数据
    val favoriteUpdates = MutableLiveData<ArrayList<FavoriteUpdateResult.FavoriteUpdateItem>>()

    fun getCategories() {
        viewModelScope.launch {
            // Loading goes true before the suspend call and false right after it, before the
            // result is inspected, so the flag drops on success and failure alike.
            _categoryLoading.value = true
            
            val result = repository.getCategoriesSafely()
            _categoryLoading.value = false
            when (result) {
                is Result.Success -> {
                    // A success wrapper first clears the error flag; it is set again when the body
                    // is not a success or carries no categories.
                    _categoryError.value = false
                    val apiResult = result.data
                    if (apiResult.isSuccess()) {
                        val categories = apiResult.getData()
                        // A null or empty list counts as an error and leaves categoriesData
                        // holding its previous value, so observers never receive an empty list
                        // from this method.
                        if (categories.isNullOrEmpty()) {
                            _categoryError.value = true
                        } else {
                            _categories.value = apiResult.getData()
                        }
                    } else {
                        _categoryError.value = true
                    }
                }
                is Result.Failure -> {
                    _categoryError.value = true
                }
            }
        }
    }
    
    fun getHomeKeepDialog() {
        viewModelScope.launch {
            // A non-success body and a failure wrapper both post null, so observers must read null
            // as no keep dialog to show.
            when (val result = repository.getHomeKeepDialogSafely()) {
                is Result.Success -> {
                    val keepDialogResult = result.data
                    if (keepDialogResult.isSuccess()) {
                        _keepDialog.value = keepDialogResult.getData()
                    } else {
                        _keepDialog.value = null
                    }
                }
                is Result.Failure -> {
                    _keepDialog.value = null
                }
            }
        }
    }
    
    fun getHomeNormalDialog() {
        // 避免重复请求
        if (normalDialogLoading) return
        
        // Set before launching, on the caller's thread, so a second call made while the coroutine
        // is still suspended returns early instead of starting a duplicate request.
        normalDialogLoading = true
        
        viewModelScope.launch {
            when (val result = repository.getHomeNormalDialogSafely()) {
                is Result.Success -> {
                    val normalDialogResult = result.data
                    if (normalDialogResult.isSuccess()) {
                        _normalDialog.value = normalDialogResult.getData()
                    } else {
                        _normalDialog.value = null
                    }
                }
                is Result.Failure -> {
                    _normalDialog.value = null
                }
            }
            
            // Cleared only after the dialog value is posted, so a later call can request the
            // dialog again.
            normalDialogLoading = false
        }
    }
}
