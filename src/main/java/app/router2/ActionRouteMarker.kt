package app.router2

import routerinit.UriInitializer

/**
 * Marks the generated action tables, so that they are bound apart from the URI tables.
 */
interface ActionRouteMarker<T> : UriInitializer<T>
