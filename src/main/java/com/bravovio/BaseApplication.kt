/*
 * Base Application that hands its lifecycle to an AppDelegate built by subclasses.
 * attachBaseContext picks the real application, attaches it to AppContext, creates the delegate
 * and calls onApplicationAttach, storing it in self. onCreate and onTrimMemory then go through
 * self, so attachBaseContext must have finished first. Activity lifecycle callbacks go either to
 * the platform or to AppContext's own tracker list.
 */
package com.bravovio

import android.app.Application
import android.content.Context
import android.os.Trace
import android.util.Log
import app.AppDelegate
import com.bravovio.context.AppContext

abstract class BaseApplication : Application() {

    lateinit var self: AppDelegate

    lateinit var realApplication: Application

    final override fun attachBaseContext(base: Context?) {

        Log.e("performance", "BaseApplication attachBaseContext start")

        // If base is itself an Application, that object becomes realApplication; otherwise this
        // instance is.
        realApplication = when (base) {
            is Application -> base
            else -> this
        }
        // When realApplication is this, its baseContext is still null before attaching, so base is
        // used instead.
        super.attachBaseContext(realApplication.baseContext ?: base)
        try {
            // A NoClassDefFoundError from AppContext is rethrown as IllegalStateException.
            AppContext.attachApplication(realApplication)
        } catch (e: NoClassDefFoundError) {
            throw IllegalStateException("Error: please keep AppContext in main-dex", e)
        }
        Trace.beginSection("findApp")
        // Each Trace section ends in finally, so begin and end stay paired even when the call
        // throws.
        val appDelegate =
            try {
                createAppDelegate()
            } finally {
                Trace.endSection()
            }
        Trace.beginSection("onApplicationAttach")
        try {
            appDelegate.onApplicationAttach()
        } finally {
            Trace.endSection()
        }
        // self is set only after onApplicationAttach returns; if that throws, later reads of self
        // fail as uninitialized lateinit.
        this.self = appDelegate
        Log.e("performance", "BaseApplication attachBaseContext end")
    }

    abstract fun createAppDelegate(): AppDelegate

    final override fun onCreate() {
        super.onCreate()
        Log.e("performance", "BaseApplication onCreate start")
        Trace.beginSection("onApplicationCreate")
        try {
            self.onApplicationCreate();

        } finally {
            Trace.endSection()
        }

        // onApplicationCreated runs after onCreate returns, ahead of messages already queued on
        // that handler.
        AppContext.getMainHandler().postAtFrontOfQueue { self.onApplicationCreated() }
        Log.e("performance", "BaseApplication onCreate end")
    }

    final override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The trim level is not passed on to the delegate.
        self.onTrimMemory()
    }

    /**
     * Falls back to realApplication when there is no base context or it has no application
     * context.
     */
    final override fun getApplicationContext(): Context {
        val baseContext = baseContext
        val applicationContext = baseContext?.applicationContext
        return if (applicationContext == null) {
            realApplication
        } else {
            applicationContext
        }
    }

    final override fun registerActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
        // Only ActivityTracker instances reach platform registration; other non-null callbacks are
        // kept in AppContext.lifecycleTracker.callbacks, and null is ignored.
        if (callback is AppContext.ActivityTracker) {
            if (realApplication == this) {
                super.registerActivityLifecycleCallbacks(callback)
            } else {
                realApplication.registerActivityLifecycleCallbacks(callback)
            }
        } else {
            if (callback != null) {
                AppContext.lifecycleTracker.callbacks.add(callback)
            }
        }
    }

    final override fun unregisterActivityLifecycleCallbacks(callback: ActivityLifecycleCallbacks?) {
        // Routes the same way as registration, so each callback is removed from the place it was
        // added.
        if (callback is AppContext.ActivityTracker) {
            if (realApplication == this) {
                super.unregisterActivityLifecycleCallbacks(callback)
            } else {
                realApplication.unregisterActivityLifecycleCallbacks(callback)
            }
        } else {
            if (callback != null) {
                AppContext.lifecycleTracker.callbacks.remove(callback)
            }
        }
    }

    final override fun toString(): String {
        return "Application(" + this.packageName + ")@" + Integer.toHexString(this.hashCode())
    }

    companion object {
        @JvmField
        val FLAG_NONE = 0
    }
}
