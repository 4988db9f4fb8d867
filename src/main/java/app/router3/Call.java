/*
 * Contract for executing a route into a RouteResponse, with a Factory that builds calls from both
 * request types.
 */
package app.router3;

import app.nav.UriRequest;

public interface Call extends Cloneable{
    interface Factory{
        Call newCall(UriRequest request,RouteRequest routeRequest);
    }

    RouteResponse execute();
}
