/*
 * Runs a RouteRequest through its own interceptors followed by a DefaultInterceptor, and returns
 * the response, following at most one 302 redirect. execute sets a flag under a lock, so a second
 * execute on the same instance throws IllegalStateException. The interceptor run itself happens
 * outside the lock.
 */
package app.router3;

import app.nav.UriRequest;
import app.interceptor.DefaultInterceptor;
import app.interceptor.Interceptor;

import java.util.ArrayList;
import java.util.List;

public class RealCall implements Call{

    private boolean executed;
    private RouteRequest routeRequest;
    private UriRequest request;

    public RealCall(UriRequest request,RouteRequest routeRequest){
        this.request = request;
        this.routeRequest = routeRequest;
    }

    private RouteResponse runInterceptors() {
        // The list is copied so that appending DefaultInterceptor never changes the RouteRequest's
        // own list. Without the copy, each call sharing that RouteRequest would add one more.
        List<Interceptor> interceptors = new ArrayList<>(routeRequest.getInterceptors());
        interceptors.add(new DefaultInterceptor());
        Interceptor.Chain chain = new RealChain(interceptors,0,routeRequest);
        RouteResponse routeResponse = chain.proceed(routeRequest);
        // A 302 response is run through the chain once more with the request it carries.
        if(routeResponse.isRedirect()){
            // chain sits at index 0, so this reruns every interceptor. Its result is returned as
            // is, even when it is another 302.
            return chain.proceed(routeResponse.getRequest());
        }
        return routeResponse;
    }

    @Override
    public RouteResponse execute() {
        synchronized (this){
            if(executed){
                throw new IllegalStateException("Already Executed");
            }
            executed = true;
        }
        return runInterceptors();
    }
}
