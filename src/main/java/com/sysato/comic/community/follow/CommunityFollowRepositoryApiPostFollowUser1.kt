/*
 * Resumes a suspended apiPostFollowUser call. It keeps the resume value in result, turns on the
 * label's sign bit and re-enters apiPostFollowUser with this continuation.
 */
package com.sysato.comic.community.follow

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CommunityFollowRepositoryApiPostFollowUser1(
    private val repository: CommunityFollowRepository,
    completion: Continuation<*>?
) : ContinuationImpl(completion) {
    internal var result: Any? = null
    internal var label: Int = 0
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // With the sign bit set, a label of 0 becomes Integer.MIN_VALUE and a label of 1 becomes
        // -2147483647.
        this.label = this.label or Integer.MIN_VALUE
        return CommunityFollowRepository.apiPostFollowUser(this.repository, 0, this)
    }
}
