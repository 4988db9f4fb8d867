package app.shared.core.comment.page

import app.shared.core.state.LoadState

/**
 * What the comment list shows after a request: where the next page starts, how many comments
 * the video has, and the list's state (with the page's comments when it loaded).
 */
class CommentPage(val cursor: String? = null, val total: Int = 0, val loadState: LoadState) {
    val state: LoadState
        get() = loadState
}
