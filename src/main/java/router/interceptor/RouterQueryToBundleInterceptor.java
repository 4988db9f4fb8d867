/*
 * Copies every query parameter of the request URI into the request's string extras, then passes
 * the same request on down the chain.
 */
package router.interceptor;

import app.nav.RouteResult;
import app.nav.UriRequest;

import android.net.Uri;

public class RouterQueryToBundleInterceptor extends RouterInterceptor {
    @Override // router.interceptor.RouterInterceptor
    public RouteResult intercept(Chain chain) {
        UriRequest request = chain.getRequest();
        Uri uri = request.getUri();
        // For a repeated name only one value is stored, because getQueryParameter returns the
        // first occurrence.
        for (String name : uri.getQueryParameterNames()) {
            request.withString(name, uri.getQueryParameter(name));
        }
        return chain.proceed(request);
    }

    public String toString() {
        return "RouterQueryToBundleInterceptor";
    }
}
