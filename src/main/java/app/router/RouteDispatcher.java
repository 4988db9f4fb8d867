package app.router;

import app.nav.MatchedRoute;
import app.nav.RouteResult;
import app.router2.CallbackResponse;

import android.util.SparseArray;

/**
 * Holds the response handlers that App registers by position, and picks the one for a result:
 * 0 a matched route, 1 the web fallback, 2 an external (root) URL, 3 an action callback.
 */
public final class RouteDispatcher {
    public static final int ROUTE = 0;
    public static final int WEB = 1;
    public static final int EXTERNAL = 2;
    public static final int CALLBACK = 3;

    private static final SparseArray<ResponseHandler> handlers = new SparseArray<>();

    private RouteDispatcher() {
    }

    public static synchronized void register(int key, ResponseHandler handler) {
        handlers.put(key, handler);
    }

    public static synchronized ResponseHandler findLauncher(RouteResult result) {
        if (result instanceof CallbackResponse) {
            return handlers.get(CALLBACK);
        }
        if (result instanceof MatchedRoute) {
            MatchedRoute route = (MatchedRoute) result;
            return handlers.get(route.isFallback() ? WEB : route.isRoot() ? EXTERNAL : ROUTE);
        }
        return null;
    }
}
