package app.comment2

import com.sysato.comic.comment.model.ApiLikeCommentResult

/**
 * 评论点赞结果
 */
data class ApiLikeCommentResultWrapper(
    val id: String,
    val result: ApiLikeCommentResult
)
