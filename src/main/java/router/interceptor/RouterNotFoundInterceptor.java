/*
 * Terminal interceptor that never calls proceed and always answers with a 404 result for the
 * current request.
 */
package router.interceptor;

import app.nav.MatchedRoute;
import app.nav.RouteResult;

public class RouterNotFoundInterceptor extends RouterInterceptor {
    /**
     * One shared instance; the class holds no state.
     */
    public static final RouterNotFoundInterceptor instance = new RouterNotFoundInterceptor();

    @Override // router.interceptor.RouterInterceptor
    public RouteResult intercept(Chain chain) {
        return MatchedRoute.create(chain.getRequest(), 404);
    }

    public String toString() {
        return "RouterNotFoundInterceptor";
    }
}
