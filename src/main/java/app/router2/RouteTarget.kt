/*
 * One action-table entry: the scheme, host and path that reach a Callback.
 */
package app.router2

class RouteTarget(val scheme: String, val host: String, val path: String, val target: Callback)
