/*
 * Walks an interceptor list by index. Each proceed hands the interceptor at its index a new chain
 * one step further on, carrying whichever request was passed in. An interceptor can therefore swap
 * the request before passing it down. getRouteRequest returns the request this chain was built
 * with.
 */
package app.router3;

import app.interceptor.Interceptor;

import java.util.List;

public class RealChain implements Interceptor.Chain {

    private List<Interceptor> interceptors;
    private RouteRequest routeRequest;
    private int index;
    public RealChain(List<Interceptor> interceptors,int index,RouteRequest routeRequest){
        this.interceptors = interceptors;
        this.index = index;
        this.routeRequest = routeRequest;
    }

    @Override
    public RouteResponse proceed(RouteRequest request) {
        // With [A, B, Default], the chain handed to the last interceptor has index 3 and nothing
        // left to run. The last interceptor must therefore return a response without calling
        // proceed, or this throws.
        if(index>=interceptors.size()){
            throw new AssertionError();
        }
        RealChain chain = new RealChain(interceptors,index+1,request);
        Interceptor interceptor = interceptors.get(index);
        RouteResponse response = interceptor.intercept(chain);
        // A null response fails here, with the interceptor named in the message, instead of
        // surfacing later in RealCall.
        if(response == null){
            throw new NullPointerException("interceptor " + interceptor + " returned null");
        }
        return response;
    }

    @Override
    public RouteRequest getRouteRequest() {
        return routeRequest;
    }
}
