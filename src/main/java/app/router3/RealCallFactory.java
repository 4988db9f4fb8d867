/*
 * Builds a fresh RealCall for every request pair, so each call object can be executed once.
 */
package app.router3;

import app.nav.UriRequest;

public class RealCallFactory implements Call.Factory{
    @Override
    public Call newCall(UriRequest request, RouteRequest routeRequest) {
        return new RealCall(request,routeRequest);
    }
}
