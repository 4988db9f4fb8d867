/*
 * Pairs a delete-comment result with an id string, and @Keep holds it intact under code shrinking.
 */
package com.sysato.comic.comment.model

import androidx.annotation.Keep

@Keep
data class ApiDeleteCommentResultWrapper(val id: String, val result: ApiDeleteCommentResult)
