/*
 * ViewModel that loads rank types through a RankRepository built on a RankApiService from
 * HttpClientManager, and exposes the outcome as rankTypeLiveData. getRankType runs in
 * viewModelScope, so the work is cancelled when the ViewModel is cleared.
 */
package com.sysato.comic.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.s_2
import androidx.lifecycle.viewModelScope
import api.RankApiService
import com.sysato.comic.models.rank.RankTypeResult
import kotlinx.coroutines.launch
import app.result.ApiResponse as Result
import app.network3.HttpClientManager

class RankViewModel : ViewModel () {

    private val repository: RankRepository = RankRepository(HttpClientManager.getInstance().createService(RankApiService::class.java))

    private val rankTypeResult = s_2<RankTypeResult>()

    val rankTypeLiveData = this.rankTypeResult

    fun getRankType(){

        viewModelScope.launch {

            val result = repository.getRankType()
            if (result is Result.Success) {
                rankTypeResult.i(result.data)
            } else if (result is Result.Failure) {
                // On Failure an empty RankTypeResult is passed instead, so observers receive a
                // value either way; any other result passes nothing.
                rankTypeResult.i(RankTypeResult())
            }

        }

    }
}
