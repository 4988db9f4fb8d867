/*
 * Last-resort routing for web URLs. Each intercept first schedules a task that registers
 * UriInitializer with the Router. Requests whose scheme is neither http nor https go on down the
 * chain untouched. An http or https request ends the chain here with a 200 result. The
 * tc_router_http_out query flag decides whether that result is marked as root or as fallback.
 */
package router.interceptor;

import app.nav.MatchedRoute;
import app.nav.RouteResult;
import app.nav.UriRequest;
import app.router.Router;

import routerinit.UriInitializer;

import task.FallbackTask;

import android.text.TextUtils;

public class RouterDowngradeInterceptor extends RouterInterceptor {
    /**
     * Task that registers routes; it is scheduled from intercept rather than from the constructor.
     */
    private final FallbackTask what = new FallbackTask("WebDowngradeUriInterceptor") {
        @Override
        protected void execute() {
            registerRoutesOf(RouterDowngradeInterceptor.this);
        }
    };

    static void registerRoutesOf(RouterDowngradeInterceptor interceptor) {
        interceptor.registerRoutes();
    }

    private void registerRoutes() {
        Router.registerClass(Router.INSTANCE, UriInitializer.class);
    }

    @Override // router.interceptor.RouterInterceptor
    public RouteResult intercept(Chain chain) {
        this.what.schedule();
        UriRequest request = chain.getRequest();
        String scheme = request.getUri().getScheme();
        // The scheme check is case-sensitive, so a null scheme or "HTTP" is passed on as well.
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return chain.proceed(request);
        }
        String queryParameter = request.getUri().getQueryParameter("tc_router_http_out");
        boolean httpOut = false;
        // A missing or empty flag leaves httpOut false.
        if (!TextUtils.isEmpty(queryParameter)) {
            try {
                // Any text other than "true", ignoring case, parses to false: "TRUE" gives true
                // and "yes" gives false.
                httpOut = Boolean.parseBoolean(queryParameter);
            } catch (Exception e) {
            }
        }
        // Both branches report status 200; only asRoot versus asFallback differs.
        return httpOut ? MatchedRoute.create(request, 200).asRoot() : MatchedRoute.create(request, 200).asFallback();
    }

    public String toString() {
        return "RouterDowngradeInterceptor";
    }
}
