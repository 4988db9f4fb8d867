/*
 * Resolves a request against the route table: each intercept schedules a task that registers
 * UriInitializer with the Router, then looks up candidate routes for the URI. A route is chosen
 * when its path segments match the request's, either literally or through {name} placeholders. The
 * chosen route gets the request attached, and its placeholder values are copied into the request
 * extras. A call built by RealCallFactory is then executed. Only a successful response produces a
 * 200 MatchedRoute; no match or a failed call hands the request to chain.proceed.
 */
package router.interceptor;

import app.nav.MatchedRoute;
import app.nav.RouteResult;
import app.nav.UriRequest;
import app.router.Router;
import app.router3.Call;
import app.router3.RealCallFactory;
import app.router3.RouteRequest;
import app.router3.RouteResponse;

import routerinit.UriInitializer;

import task.FallbackTask;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RouterUriInterceptor extends RouterInterceptor {
    /**
     * Builds the call that executes a matched route.
     */
    private final Call.Factory resolver = new RealCallFactory();
    /**
     * The reluctant ".*?" makes each {...} in a route segment match on its own instead of spanning
     * from the first "{" to the last "}".
     */
    private final Pattern placeholderPattern = Pattern.compile("\\{.*?\\}");
    private final FallbackTask what = new FallbackTask("RouterUriInterceptor") {
        @Override
        protected void execute() {
            registerRoutesOf(RouterUriInterceptor.this);
        }
    };

    static void registerRoutesOf(RouterUriInterceptor interceptor) {
        interceptor.registerRoutes();
    }

    // Finds the route whose path segments match the request; {placeholder} segments are put into the route's extras.
    private RouteRequest matchRoute(UriRequest request) {
        // Candidate routes come from the Router for this URI; no table means no match.
        Map<String, RouteRequest> stringRouteRequestMap = Router.INSTANCE.getRouteTable(request.getUri());
        if (stringRouteRequestMap == null) {
            return null;
        }
        // Candidates are tried in the map's iteration order, and the first that matches is
        // returned.
        for (String key : stringRouteRequestMap.keySet()) {
            List<String> pathSegments = request.getUri().getPathSegments();
            RouteRequest routeRequest = stringRouteRequestMap.get(key);
            List<String> routeSegments = routeRequest != null ? routeRequest.getPathSegments() : null;
            if (pathSegments != null && routeSegments != null) {
                int size = pathSegments.size();
                int routeSize = routeSegments.size();
                // A fresh bundle per candidate keeps values from a rejected route out of the next
                // one.
                Bundle bundle = new Bundle();
                // Routes with a different number of segments are never matched.
                if (size == routeSize) {
                    int matched = 0;
                    for (int index = 0; index < pathSegments.size(); index++) {
                        String segment = pathSegments.get(index);
                        String routeSegment = routeSegments.get(index);
                        if (!segment.equals(routeSegment)) {
                            // A literal mismatch skips the matched++ below, so this route cannot
                            // reach matched == size and is rejected after the loop.
                            if (!routeSegment.contains("{")) {
                                continue;
                            }
                            Matcher matcher = this.placeholderPattern.matcher(routeSegment);
                            int found = 0;
                            int lastEnd = 0;
                            int pos = 0;
                            // Prefix and suffix are the literal route text around the placeholder,
                            // up to the neighbouring placeholders. Route "id{num}.html" with
                            // segment "id42.html" gives num = "42".
                            while (matcher.find()) {
                                String name = matcher.group().replace("{", "").replace("}", "");
                                int start = matcher.start();
                                int end = matcher.end();
                                // The next "{" after this placeholder bounds its suffix; -1 means
                                // this is the last placeholder in the segment.
                                int next = routeSegment.indexOf('{', end);
                                String prefix = routeSegment.substring(lastEnd, start);
                                String suffix = next < 0 ? routeSegment.substring(end) : routeSegment.substring(end, next);
                                int valueStart = pos + prefix.length();
                                // For the last placeholder the value runs up to the suffix at the
                                // segment's end; otherwise it runs up to the first occurrence of
                                // the suffix. Route "{a}-{b}" with "x-y": a ends at index 1 giving
                                // "x", then prefix "-" starts at 1 and b spans 2 to 3 giving "y".
                                int valueEnd = next < 0 ? segment.length() - suffix.length() : segment.indexOf(suffix, valueStart);
                                // The route is rejected here if the prefix is not at the current
                                // position, the suffix is not found (indexOf gives -1), or the
                                // last suffix does not end the segment.
                                if (!segment.startsWith(prefix, pos) || valueEnd < valueStart
                                        || (next < 0 && !segment.endsWith(suffix))) {
                                    found = 0;
                                    break;
                                }
                                found++;
                                String value;
                                // Only the text between the prefix and the suffix is taken.
                                value = segment.substring(valueStart, valueEnd);
                                bundle.putString(name, value);
                                lastEnd = end;
                                pos = valueEnd;
                            }
                            // A segment with braces that yields no placeholder value stops
                            // checking this route, leaving matched short of size.
                            if (found <= 0) {
                                break;
                            }
                        }
                        matched++;
                    }
                    // Every segment matched, literally or by placeholders, so the collected values
                    // go to the route as extras.
                    if (matched == size) {
                        return routeRequest.withExtras(bundle);
                    }
                }
            }
        }
        return null;
    }

    private void registerRoutes() {
        Router.registerClass(Router.INSTANCE, UriInitializer.class);
    }

    @Override // router.interceptor.RouterInterceptor
    public RouteResult intercept(Chain chain) {
        // Route registration is scheduled before matching on each intercept.
        this.what.schedule();
        UriRequest request = chain.getRequest();
        RouteRequest route = matchRoute(request);
        if (route != null) {
            // The route is tied to this request, and the placeholder values are copied onto the
            // request before the call runs.
            route.setRequest(request);
            request.withExtras(route.getExtras());
            RouteResponse response = this.resolver.newCall(request, route).execute();
            // A failed response is not returned; it falls through to chain.proceed just like a
            // missing route.
            if (response.isSuccess()) {
                return MatchedRoute.createWithRule(request, route, response, 200);
            }
        }
        return chain.proceed(request);
    }

    public String toString() {
        return "RouterUriInterceptor";
    }
}
