/*
 * Three singleton comment kinds, so a when over them needs no else branch.
 */
package app.comment.event

sealed class CommentType {
    object Topic : CommentType()
    object Reply : CommentType()
    object Review : CommentType()
}
