/*
 * Lists several Router URIs for one screen, plus a description and interceptor classes.
 */
package com.bravovio.router.annotation

import kotlin.reflect.KClass

annotation class Routers(
    val routers: Array<Router>,
    val desc: String = "",
    val interceptors: Array<KClass<*>> = []
)
