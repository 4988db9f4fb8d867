package app.common.core.message

import androidx.lifecycle.LiveData
import app.common.core.notice.MessageSummary

object LoginHelper {
    /**
     * The unread-message count; null here, as ShowFun has no message service of its own in this
     * build, so the home's dot stays hidden.
     */
    fun messageSummaryLiveData(): LiveData<MessageSummary>? = null
}
