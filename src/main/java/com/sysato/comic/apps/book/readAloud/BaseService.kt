/*
 * Base service with a main-thread coroutine scope that onDestroy cancels, so coroutines launched
 * by subclasses end with the service; binding returns null, and removing the task stops the
 * service.
 */
package com.sysato.comic.apps.book.readAloud

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.annotation.CallSuper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseService : Service(), CoroutineScope by MainScope() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @CallSuper
    override fun onCreate() {
        super.onCreate()
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    @CallSuper
    final override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }
}
