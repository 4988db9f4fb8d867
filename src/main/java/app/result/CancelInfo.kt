package app.result

/**
 * What a cancelled request was for (the search page's content type), carried by Action.Cancelled.
 */
data class CancelInfo(val value: Int)
