/*
 * Route result produced by matching a request, optionally carrying the matched rule and route
 * info. The target class is resolved by reflection from the route info's URL string. asRoot and
 * asFallback flag the result and replace its route info with an external-URL or web-URL response
 * built from the same request.
 */
package app.nav;

import android.text.TextUtils;

import app.router3.RouteRequest;
import app.router3.RouteResponse;

public class MatchedRoute extends BaseRouteResult {
    private RouteRequest rule;
    private RouteResponse routeInfo;
    private boolean root;
    private boolean fallback;

    /**
     * Private; instances come from create, which has no rule or route info, or from
     * createWithRule.
     */
    private MatchedRoute(UriRequest request, RouteRequest rule, RouteResponse routeInfo,
                         int responseCode) {
        super(request, responseCode);
        this.rule = rule;
        this.routeInfo = routeInfo;
        // Every matched route sets the base request code to 1.
        this.setRequestCode(1);
    }

    public static MatchedRoute create(UriRequest request, int responseCode) {
        return new MatchedRoute(request, null, null, responseCode);
    }

    public static MatchedRoute createWithRule(UriRequest request, RouteRequest rule,
                                              RouteResponse routeInfo, int responseCode) {
        return new MatchedRoute(request, rule, routeInfo, responseCode);
    }

    @Override
    public Class getTargetClass() {
        // Missing route info or an empty URL yields null without attempting a class lookup.
        if (routeInfo == null || TextUtils.isEmpty(routeInfo.getUrl()))
            return null;
        try {
            // The URL string is used as a fully qualified class name; an unknown name returns
            // null, so callers must handle null.
            return Class.forName(routeInfo.getUrl());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public RouteResponse getRouteInfo() {
        return routeInfo;
    }

    public boolean isRoot() {
        return root;
    }

    public boolean isFallback() {
        return fallback;
    }

    /**
     * Mutates and returns this same instance so it can be chained after create; any earlier route
     * info is discarded.
     */
    public MatchedRoute asRoot() {
        root = true;
        routeInfo = RouteResponse.ofExternalUrl(getRequest());
        return this;
    }

    /**
     * Same pattern as asRoot, but flags fallback and builds a web-URL route from the request.
     */
    public MatchedRoute asFallback() {
        fallback = true;
        routeInfo = RouteResponse.ofWebUrl(getRequest());
        return this;
    }
}
