package app.comment2

/**
 * The sort header row of a comment list; type is the order it shows ("hot" or "new").
 */
data class CommentHeader(val type: String)
