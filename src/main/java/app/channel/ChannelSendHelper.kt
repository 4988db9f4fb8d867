package app.channel

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking

/**
 * 先 trySend，失败时以阻塞方式调用 send
 */
@OptIn(InternalCoroutinesApi::class)
fun SendChannel<Any?>.sendSuspend(w: Any?): ChannelResult<Unit> {
    val r = trySend(w)
    return if (r.isSuccess) {
        ChannelResult.success(Unit)
    } else runBlocking {
        try {
            send(w)
            ChannelResult.success(Unit)
        } catch (e: Throwable) {
            ChannelResult.closed<Unit>(e)
        }
    }
}
