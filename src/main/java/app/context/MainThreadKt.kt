/*
 * Runs work on the main thread: inline when the caller is already on it, otherwise posted through
 * AppContext's shared main Handler.
 */
@file:JvmName("MainThreadKt")

package app.context

import android.os.Looper

/**
 * 是否在主线程
 */
fun isMainThread(): Boolean {
    return Looper.getMainLooper() == Looper.myLooper()
}

/**
 * 在主线程中执行
 */
fun runOnMainThread(action: Runnable) {
    if (isMainThread()) {
        action.run()
    } else {
        AppContext.getMainHandler().post(action)
    }
}

/**
 * 延迟在主线程执行
 */
fun postDelayedOnMainThread(action: () -> Unit, delay: Long) {
    // Always posts, even from the main thread, so the action runs no sooner than delay
    // milliseconds later.
    AppContext.getMainHandler().postDelayed({
        action()
    }, delay)
}

fun runActionOnMainThread(action: () -> Unit) {
    if (isMainThread()) {
        action()
    } else {
        AppContext.getMainHandler().post {
            action()
        }
    }
}
