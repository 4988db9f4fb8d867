/*
 * Pairs a comment kind with an id string, compared by value.
 */
package app.comment.event

data class CommentEvent(
    val commentType: CommentType,
    val id: String
)
