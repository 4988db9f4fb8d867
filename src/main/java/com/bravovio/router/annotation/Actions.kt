/*
 * Groups several Action URIs so one handler can declare more than one.
 */
package com.bravovio.router.annotation

annotation class Actions(val actions: Array<Action>)
