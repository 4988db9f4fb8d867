/*
 * Keeps the latest cartoon label search result as LiveData. searchLabels queries the repository in
 * viewModelScope and publishes only successful results.
 */
package sendpost.label

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResponse
import app.result.ComicApiService
import com.sysato.comic.community.sendpost.model.CartoonLabelResult
import kotlinx.coroutines.launch

class CartoonLabelViewModel : ViewModel() {

    private val repository = CartoonLabelRepository(ComicApiService.create())

    private val _labels = MutableLiveData<CartoonLabelResult>()
    val labels: LiveData<CartoonLabelResult> = _labels

    fun searchLabels(word: String) {
        viewModelScope.launch {
            when (val response = repository.getCartoonLabel(word)) {
                is ApiResponse.Success -> {
                    // The searched word is stored on the result before publishing, so observers
                    // can tell which query produced it.
                    response.data.apply {
                        this.word = word
                    }
                    _labels.value = response.data
                }
                is ApiResponse.Failure -> {
                    // Failures are ignored; the last result stays shown
                }
            }
        }
    }
}
