/*
 * Resumes a suspended apiGetSpecialPosts call. It saves the delivered value in result, sets the
 * label's sign bit and re-enters apiGetSpecialPosts, passing this object as the continuation.
 */
package com.sysato.comic.community.follow

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CommunityFollowRepositoryApiGetSpecialPosts1(
    private val repository: CommunityFollowRepository,
    completion: Continuation<*>?
) : ContinuationImpl(completion) {
    internal var result: Any? = null
    internal var label: Int = 0
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        this.label = this.label or Integer.MIN_VALUE
        // The two zeros and the null String are fixed arguments. Whatever apiGetSpecialPosts
        // returns is returned unchanged.
        return CommunityFollowRepository.apiGetSpecialPosts(
            this.repository,
            0,
            0,
            null as String?,
            this
        )
    }
}
