/*
 * Keeps the latest cartoon label result for a screen: fetchLabels runs the repository call in
 * viewModelScope and publishes only successful results through result, so a failure leaves the
 * last value unchanged.
 */
package com.sysato.comic.community.sendpost

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResponse as ApiResult2
import app.comic.base.network.ApiService
import com.sysato.comic.community.sendpost.model.CartoonLabelResult
import kotlinx.coroutines.launch

class CartoonLabelViewModel: ViewModel() {
    private val repository = CartoonLabelRepository(ApiService.create())
    private val mutableResult = MutableLiveData<CartoonLabelResult>()
    val result: LiveData<CartoonLabelResult> = mutableResult

    fun fetchLabels(word: String) {
        viewModelScope.launch {
            val result = repository.getCartoonLabel(word)
            if (result is ApiResult2.Success) {
                // Stamps the queried word onto the data, since calls launched for different words
                // may finish in any order.
                result.data.word = word
                // viewModelScope runs on the main thread, which setting value requires.
                mutableResult.value = result.data
            }
        }
    }
}
