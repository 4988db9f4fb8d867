/*
 * Looks up a fixed route through RouterFacade and returns its target class, or null when the route
 * doesn't resolve.
 */
package app.push;

import app.context.AppContext;
import app.nav.RouteResult;
import app.router.RouterFacade;

public final class UriProxyHelper {
    public static final UriProxyHelper INSTANCE = new UriProxyHelper();

    public static final Class getUriProxyClass() {
        RouteResult resolve = RouterFacade.resolve(AppContext.getApplication(), "manga://app/uriproxy");
        return !resolve.isSuccess() ? null : resolve.getTargetClass();
    }
    private UriProxyHelper() {
    }
}
