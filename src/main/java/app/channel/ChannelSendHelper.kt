/*
 * Sends to a channel from non-suspending code. It returns the kotlinx ChannelResult imported here,
 * not this package's own type.
 */
package app.channel

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking

/**
 * 先 trySend，失败时以阻塞方式调用 send
 */
@OptIn(InternalCoroutinesApi::class)
fun SendChannel<Any?>.sendSuspend(element: Any?): ChannelResult<Unit> {
    val result = trySend(element)
    return if (result.isSuccess) {
        ChannelResult.success(Unit)
    } else runBlocking {
        try {
            send(element)
            ChannelResult.success(Unit)
        } catch (e: Throwable) {
            ChannelResult.closed<Unit>(e)
        }
    }
}
