package com.bravovio.router.annotation

/**
 * One URI (scheme, host, path) that opens the annotated screen. The route tables under
 * com/bravovio/router/generated list the routes the app registers.
 */
annotation class Router(val scheme: String = "", val host: String = "", val path: String = "")
