package com.bravovio.download

import android.content.Context

/**
 * Names of the download notifications' actions, one set per app: a name is prefixed with the
 * package of the context, so that two apps with this library don't take each other's broadcasts.
 */
object NotificationKeys {

    fun getActionName(context: Context, name: String): String = context.packageName + "." + name
}
