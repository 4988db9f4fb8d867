/*
 * Adds a package-name getter to AppContext, which needs an attached Application.
 */
@file:JvmName("AppContextKt")

package app.context

fun AppContext.getPackageName(): String = AppContext.getApplication().packageName ?: ""
