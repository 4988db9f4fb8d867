/*
 * Runs a list of router interceptors in order, with one chain object per position. Each proceed
 * call hands the current interceptor a new chain pointing one step further along. An interceptor
 * passes control onward by calling proceed on the chain it receives, or answers by returning its
 * own result.
 */
package app.nav;

import java.util.List;

import router.interceptor.RouterInterceptor;

public class InterceptorChain implements RouterInterceptor.Chain {
    private int index;
    private List interceptors;
    private UriRequest request;

    public InterceptorChain(List interceptors, int index, UriRequest request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    @Override
    public UriRequest getRequest() {
        return this.request;
    }

    @Override
    public RouteResult proceed(UriRequest request) {
        // A chain that has walked past the last interceptor throws, so the final interceptor has
        // to answer without calling proceed.
        if (index >= interceptors.size()) {
            throw new AssertionError();
        }
        // The next chain carries the request passed to proceed, so an interceptor can swap the
        // request for those after it.
        InterceptorChain next = new InterceptorChain(interceptors, index + 1, request);
        RouterInterceptor interceptor = (RouterInterceptor) interceptors.get(index);
        RouteResult intercept = interceptor.intercept(next);
        // Null results are turned into an exception that names the interceptor, so callers receive
        // a non-null RouteResult.
        if (intercept == null) {
            throw new NullPointerException(
                    "interceptor " + interceptor + " returned null");
        }
        return intercept;
    }
}
