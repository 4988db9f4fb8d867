package app.router;

import app.nav.RouteResult;

/**
 * Launches a resolved route and answers with an HTTP-style code (200, 403, 404).
 */
public interface ResponseHandler {
    int handle(RouteResult response);
}
