/*
 * Base route result that keeps the originating request and a response code. It derives context and
 * extras from that request and treats code 200 as success. Subclasses override getTargetClass,
 * which returns null here.
 */
package app.nav;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseRouteResult implements RouteResult {
    private UriRequest request;
    private int requestCode;
    private int responseCode;

    public BaseRouteResult(UriRequest request, int responseCode) {
        this.requestCode = -1;
        this.request = request;
        this.responseCode = responseCode;
    }

    @Override
    public Class getTargetClass() {
        return null;
    }

    @Override
    public UriRequest getRequest() {
        return request;
    }

    /**
     * Delegates to the request, so a result built with a null request throws NullPointerException
     * here and in getExtras.
     */
    public Context getContext() {
        return request.getContext();
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public Bundle getExtras() {
        return request.getExtras();
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public boolean isSuccess() {
        // Only 200 counts as success; 403, 404 and any other code are failures.
        return responseCode == 200;
    }
}
