/*
 * Chain-of-responsibility step: each interceptor either answers the request or passes it to
 * chain.proceed.
 */
package router.interceptor;

import app.nav.RouteResult;
import app.nav.UriRequest;

public abstract class RouterInterceptor {

    public interface Chain {
        UriRequest getRequest();

        RouteResult proceed(UriRequest uriRequest);
    }

    public abstract RouteResult intercept(Chain chain);
}
