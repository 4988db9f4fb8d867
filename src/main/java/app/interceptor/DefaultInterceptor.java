package app.interceptor;

import app.router3.RouteResponse;

import java.net.HttpURLConnection;

/**
 * Last link of every route call: answers with the route's own target.
 */
public class DefaultInterceptor implements Interceptor {
    @Override
    public RouteResponse intercept(Chain chain) {
        return RouteResponse.redirect(chain.getRouteRequest(), HttpURLConnection.HTTP_OK);
    }
}
