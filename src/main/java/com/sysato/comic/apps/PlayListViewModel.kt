/*
 * Exposes the play list as read-only LiveData and loads pages into it in viewModelScope, through a
 * PlayListRepository built on CartoonService. Each load first cancels any job that is still
 * running.
 */
package com.sysato.comic.apps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.models.ComicDetailKt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.result.ApiResponse as ApiResult2
class PlayListViewModel : ViewModel() {

    private var job: Job? = null
    private val repository = PlayListRepository(CartoonService.createService4())
    private val mutablePlayList = MutableLiveData<List<ComicDetailKt>?>()

    val playList: LiveData<List<ComicDetailKt>?> = mutablePlayList

    fun cancelJob() {
        job?.cancel()
    }

    fun loadPlayList(videoId : String, page: Int) {
        cancelJob()
        job = viewModelScope.launch {
            val result = repository.loadPlayList(videoId, page)
            // Success publishes the list nested inside the reply. Failure publishes null, so
            // observers see null on an error. Any other result leaves the list as it is.
            if(result is ApiResult2.Success) {
                mutablePlayList.value = result.data.data
            }else{
                if(result is ApiResult2.Failure){
                    mutablePlayList.value = null
                }
            }
            // Once the load ends, the reference is cleared, so a later cancelJob finds nothing to
            // cancel.
            job = null
        }
    }
}
