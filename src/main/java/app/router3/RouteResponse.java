/*
 * Result of routing, built only through three factories. redirect keeps the request and status and
 * uses the route name as url. ofWebUrl and ofExternalUrl set status 200 with no request, and carry
 * the target address in extras under ROUTER_WEB_URL. isRedirect and isSuccess compare status
 * against exactly 302 and 200, so RealCall reruns the chain only for 302.
 */
package app.router3;

import app.nav.UriRequest;
import app.router.RouterFacade;

import android.net.Uri;
import android.os.Bundle;

import java.util.Set;

public class RouteResponse {

    private boolean webView;
    private boolean external;
    private String url;

    private RouteRequest request;

    private int status;

    private Bundle extras;

    private RouteResponse(RouteRequest routeRequest,int status) {
        this.request = routeRequest;
        this.status = status;
    }

    /**
     * Rebuilds the query without the "tc_router_http_out" key. Since getQueryParameter returns the
     * first value, a key repeated as a=1&a=2 comes back as a=1 only.
     */
    private static Uri removeRouterParam(Uri uri){
        Set<String> keys = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for(String key:keys){
            if(key.equals("tc_router_http_out")){
                continue;
            }
            String value = uri.getQueryParameter(key);
            builder.appendQueryParameter(key,value);
        }
        return builder.build();
    }

    public static RouteResponse redirect(RouteRequest request,int status){
        // isRedirect is true only for status 302, so a response from redirect(request, 301) is not
        // rerun by RealCall.
        RouteResponse response = new RouteResponse(request,status);
        response.setUrl(request.getRouteName());
        return response;
    }

    public static RouteResponse ofWebUrl(UriRequest request){
        // Status 200 makes isSuccess true; getRequest returns null for this response.
        RouteResponse response = new RouteResponse(null,200);
        response.setWebView();
        response.setUrl(RouterFacade.getScheme());
        Bundle bundle = new Bundle();
        bundle.putString("ROUTER_WEB_URL",request.getUri().toString());
        response.setExtras(bundle);
        return response;
    }

    public static RouteResponse ofExternalUrl(UriRequest request){
        // Unlike ofWebUrl, no url is set here, so getUrl returns null. The stored address also has
        // the router parameter stripped.
        RouteResponse response = new RouteResponse(null,200);
        response.setExternal();
        Bundle bundle = new Bundle();
        bundle.putString("ROUTER_WEB_URL",removeRouterParam(request.getUri()).toString());
        response.setExtras(bundle);
        return response;
    }

    private void setUrl(String url){
        this.url = url;
    }

    private void setWebView(){
        this.webView = true;
    }

    private void setExternal(){
        this.external = true;
    }

    public String getUrl(){
        return this.url;
    }

    public Bundle getExtras(){
        // Lazily creates an empty Bundle, including after setExtras(null), so this getter never
        // returns null.
        if(extras == null){
            extras = new Bundle();
        }
        return extras;
    }

    public RouteRequest getRequest(){
        return this.request;
    }

    public boolean isRedirect(){
        return status == 302;
    }

    public boolean isSuccess(){
        return status == 200;
    }

    public Bundle setExtras(Bundle extras) {
        this.extras = extras;
        return extras;
    }
}
