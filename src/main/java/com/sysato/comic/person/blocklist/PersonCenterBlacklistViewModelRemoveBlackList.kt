/*
 * Asks the repository to unblock userId. On success it posts the removed id and a success string
 * resource; on failure it posts only the failure message.
 */
package com.sysato.comic.person.blocklist

import com.sysato.comic.mine.R
import app.result.ApiResponse as Result
internal suspend fun PersonCenterBlacklistViewModel.removeBlackList(userId: Int) {
    val result = personCenterRepository.removeBlackList(userId)
    when (result) {
        is Result.Success<*> -> {
            removedUserId.postValue(userId)
            removeMessage.postValue(R.string.remove_black_list_success)
        }

        is Result.Failure -> {
            removeMessage.postValue(R.string.remove_black_list_failed)
        }
    }
}
