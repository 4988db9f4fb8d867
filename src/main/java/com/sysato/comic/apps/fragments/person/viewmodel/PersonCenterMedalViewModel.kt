/*
 * Loads a user's medals and saves which medals are shown, both through a repository built on the
 * shared HTTP client's ApiService. Each call starts a coroutine in viewModelScope and waits for
 * the repository. It then writes the outcome to a private MutableLiveData, which observers see
 * only as read-only LiveData. The two flows share no state, so they can be called in any order.
 */
package com.sysato.comic.apps.fragments.person.viewmodel

import app.network3.HttpClientManager
import androidx.fragment.app.x_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedal
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedalItem
import com.sysato.comic.kotlin.ApiPostResult
import api.ApiService
import app.result.ApiResponse as Result
import state.UiState
import kotlinx.coroutines.launch
import kotlin.math.min

class PersonCenterMedalViewModel : ViewModel() {
    private val repository: PersonCenterMedalRepository = PersonCenterMedalRepository(HttpClientManager.getInstance().createService(ApiService::class.java))

    private val mutableUserMedals = MutableLiveData<UiState<PersonCenterMedal>>()
    val userMedals: LiveData<UiState<PersonCenterMedal>> get() = mutableUserMedals
    private val mutableSetUserMedalsResult = MutableLiveData<ApiPostResult>()
    val setUserMedalsResult: LiveData<ApiPostResult> get() = mutableSetUserMedalsResult

    fun getUserMedals(userId:Int) {
        viewModelScope.launch {
            // Loading is set before the request, so observers see it before any result.
            mutableUserMedals.value=UiState.Loading()
            val result = repository.getUserMedals(userId)
            if (result is Result.Success<PersonCenterMedal>) {
                val data = result.value
                // A null medals list fails this check and is published as Success; only an empty
                // list gives Empty.
                if(data.medals?.isEmpty()==true)
                {
                    mutableUserMedals.value=UiState.Empty()
                }else{
                    mutableUserMedals.value = UiState.Success(data)
                }
            }else if (result is Result.Failure)
            {
                x_2.b(null, 1, null, mutableUserMedals)
            }
        }
    }

    fun setUserMedals(medals:ArrayList<PersonCenterMedalItem>) {
        viewModelScope.launch {
            // comma-separated ids of at most the first three medals
            var replaceParams:StringBuilder= StringBuilder()
            val medalCount=3
            // Five medals give max 3, so only ids 0 to 2 are sent; two medals send both ids.
            val max=min(medals.size,medalCount)
            for(m in 0 until max)
            {
                // Commas go only between ids, never before the first one.
                if(m>0)
                {
                    replaceParams.append(",")
                }
                replaceParams.append(medals[m].id)
            }
            val result = repository.setUserMedals(replaceParams.toString())
            if (result is Result.Success<ApiPostResult>) {
                mutableSetUserMedalsResult.value = result.value
            }else if (result is Result.Failure)
            {
                // Observers of setUserMedalsResult must handle null, which signals a failed
                // request.
                mutableSetUserMedalsResult.value = null
            }
        }
    }
}
