/*
 * Contract for a routing outcome: target class, originating request, extras, response code and
 * success flag.
 */
package app.nav;

import android.os.Bundle;

public interface RouteResult {
    Class getTargetClass();

    UriRequest getRequest();

    Bundle getExtras();

    int getResponseCode();

    boolean isSuccess();
}
