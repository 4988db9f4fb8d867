package com.bravovio.router.annotation

/**
 * One URI (scheme, host, path) that the annotated action handler runs for.
 */
annotation class Action(val scheme: String = "", val host: String = "", val path: String = "")
