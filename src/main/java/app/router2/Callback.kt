package app.router2

import app.nav.UriRequest

/**
 * An action handler of the action table: runs the action a URI asks for.
 */
abstract class Callback {
    abstract fun handle(request: UriRequest): Any?
}
