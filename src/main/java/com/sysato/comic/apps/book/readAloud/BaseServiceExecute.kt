/*
 * Runs block in a child scope and returns its result once every coroutine it launched completes.
 */
package com.sysato.comic.apps.book.readAloud

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal suspend fun <T> BaseService.execute(block: suspend CoroutineScope.() -> T): T {
    return coroutineScope {
        block.invoke(this)
    }
}
