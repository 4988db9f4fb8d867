/*
 * Being a CancellationException, coroutines treat it as normal cancellation, not failure.
 */
package com.sysato.comic.apps.book.readAloud.coroutine

import java.util.concurrent.CancellationException

class ActivelyCancelException : CancellationException()
