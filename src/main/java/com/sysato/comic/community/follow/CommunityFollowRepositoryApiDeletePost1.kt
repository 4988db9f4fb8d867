/*
 * Resumes a suspended apiDeletePost call. Each invokeSuspend stores the delivered value, flags the
 * label, and re-enters apiDeletePost with this object as its continuation.
 */
package com.sysato.comic.community.follow

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CommunityFollowRepositoryApiDeletePost1(
    private val repository: CommunityFollowRepository,
    completion: Continuation<*>?
) : ContinuationImpl(completion) {
    internal var result: Any? = null
    internal var label: Int = 0
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets the sign bit and keeps the lower bits, so label 1 becomes -2147483647.
        this.label = this.label or Integer.MIN_VALUE
        return CommunityFollowRepository.apiDeletePost(this.repository, 0, this)
    }
}
