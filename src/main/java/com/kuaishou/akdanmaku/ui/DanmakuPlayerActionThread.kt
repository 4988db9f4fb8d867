/*
 * Creates and starts a new HandlerThread named ActionThread on every call.
 */
package com.kuaishou.akdanmaku.ui

import android.os.HandlerThread

private object DanmakuPlayerActionThread : () -> Thread {
    override fun invoke(): Thread {
        return HandlerThread("ActionThread").apply { start() }
    }
}
