/*
 * Wraps a single apiDeletePost call for one postId as a one-argument suspend function. invoke
 * clones this object through create, binds the clone to the caller's continuation and starts it
 * with Unit. invokeSuspend then runs a two-state machine. State 0 makes the call, and state 1
 * returns the value delivered on resume.
 */
package com.sysato.comic.community.follow

import ah.e_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function1

internal class CommunityFollowRepositoryDeletePost2(
    private val repository: CommunityFollowRepository,
    private val postId: Int,
    completion: Continuation<*>?
) : SuspendLambda(1, completion), Function1<Any?, Any?> {
    /**
     * 0 means the call has not been made yet, and 1 means it is awaiting apiDeletePost. Any other
     * value makes invokeSuspend throw.
     */
    internal var label: Int = 0
    override fun invokeSuspend(obj: Any?): Any? {
        var result = obj
        val singletons = CoroutineSingletons.COROUTINE_SUSPENDED
        val currentLabel = this.label
        if (currentLabel != 0) {
            if (currentLabel != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // rethrows a failed result
            e_2.b(result)
        } else {
            e_2.b(result)
            // Set before the call, so that a resume lands in the label-1 branch and returns the
            // delivered value instead of deleting twice.
            this.label = 1
            result = CommunityFollowRepository.apiDeletePost(this.repository, this.postId, this)
            // The suspension marker is handed up unchanged. The real result arrives later through
            // a resume.
            if (result === singletons) {
                return singletons
            }
        }
        return result
    }

    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return CommunityFollowRepositoryDeletePost2(
            this.repository,
            this.postId,
            completion as Continuation<Any?>
        ) as Continuation<Unit>
    }

    override operator fun invoke(p1: Any?): Any? {
        // The new copy runs while this instance keeps label 0, so it can be invoked again.
        return (this.create(p1 as Continuation<*>) as CommunityFollowRepositoryDeletePost2).invokeSuspend(Unit)
    }
}
