/*
 * Describes a route target. The constructor joins scheme, host and url into a Uri to get path
 * segments, and keeps a secure flag, a route name and a mutable interceptor list that RealCall
 * copies before running. Extras stay null until withExtras creates a Bundle.
 */
package app.router3;

import app.nav.UriRequest;
import app.interceptor.Interceptor;

import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class RouteRequest {

    private List<Interceptor> interceptors = new LinkedList<>();
    private List<String> pathSegments;
    private String scheme;
    private String host;
    private boolean secure;
    private String routeName;
    private Bundle extras;

    private UriRequest request;

    public RouteRequest(String scheme,String host,String url,boolean secure,String routeName,Interceptor ...interceptors) {
        this.scheme = scheme;
        this.host = host;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme).authority(host);
        Uri uri = Uri.parse(builder.build().toString() + url);

        this.pathSegments = uri.getPathSegments();
        this.secure = secure;
        this.routeName = routeName;
        this.interceptors.addAll(Arrays.asList(interceptors));
    }

    public void setRequest(UriRequest request){
        this.request = request;
    }

    public Bundle getExtras() {
        return extras;
    }

    public List<Interceptor> getInterceptors(){
        return interceptors;
    }

    public List<String> getPathSegments(){
        return pathSegments;
    }

    public String getRouteName() {
        return routeName;
    }

    public RouteRequest withExtras(Bundle extras) {
        // Merges into one lazily created Bundle, so repeated calls accumulate keys, with later
        // values replacing earlier ones. A null argument still creates the empty Bundle. Returns
        // this for chaining.
        if(this.extras == null){
            this.extras = new Bundle();
        }
        if(extras != null){
            this.extras.putAll(extras);
        }
        return this;
    }
}
