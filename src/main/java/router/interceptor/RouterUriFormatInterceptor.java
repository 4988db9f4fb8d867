/*
 * Rewrites opaque request URIs through UriFormatter and then passes the request on; other URIs go
 * through unchanged.
 */
package router.interceptor;

import app.nav.RouteResult;
import app.nav.UriRequest;

import formatter.UriFormatter;

import android.net.Uri;

public class RouterUriFormatInterceptor extends RouterInterceptor {
    @Override // router.interceptor.RouterInterceptor
    public RouteResult intercept(Chain chain) {
        UriRequest request = chain.getRequest();
        Uri uri = request.getUri();
        // Only opaque URIs such as "scheme:path" are reformatted; hierarchical URIs with "//" are
        // left as they are.
        if (uri.isOpaque()) {
            request.setUri(Uri.parse(UriFormatter.format(uri.toString())));
        }
        return chain.proceed(request);
    }

    public String toString() {
        return "RouterUriFormatInterceptor";
    }
}
