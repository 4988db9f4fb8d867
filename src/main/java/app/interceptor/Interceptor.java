package app.interceptor;

import app.router3.RouteRequest;
import app.router3.RouteResponse;

/**
 * One link of a matched route's call: answer, or hand on through the chain.
 */
public interface Interceptor {
    RouteResponse intercept(Chain chain);

    interface Chain {
        RouteResponse proceed(RouteRequest request);

        RouteRequest getRouteRequest();
    }
}
